package com.netease.buff.market.search.model

/**
 * A row of the fade pop-up of the market filter bar: all fades, a preset range, or a range of
 * the user's own.
 */
sealed class FadeChoice {
    abstract val config: FadeRange.Config

    abstract val isSelected: Boolean

    abstract val text: String

    /** Clears the fade filter. */
    class All(override val config: FadeRange.Config, override val isSelected: Boolean, override val text: String) : FadeChoice()

    /** Applies [range]. */
    class Range(override val config: FadeRange.Config, override val isSelected: Boolean, override val text: String, val range: FadeRange) : FadeChoice()

    /** Opens the filter panel to type a range. */
    class Custom(override val config: FadeRange.Config, override val isSelected: Boolean, override val text: String) : FadeChoice()
}
