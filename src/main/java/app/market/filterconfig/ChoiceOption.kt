/*
 * Models one selectable entry in a filter choice list as a closed set of three variants. Each
 * variant keeps a chosen text, a display label and a selected flag behind the shared abstract
 * getters, and Predefined and All also expose a public choice string.
 */
package app.market.filterconfig

sealed class ChoiceOption {
    abstract fun isSelected(): Boolean
    abstract fun getDisplay(): String
    abstract fun getChosenText(): String
    data class Predefined(
        private val chosenText: String,
        private val display: String,
        private val selected: Boolean,
        val choice: String,
    ) : ChoiceOption() {
        override fun isSelected() = selected
        override fun getDisplay() = display
        override fun getChosenText() = chosenText

    }

    data class All(
        private val chosenText: String,
        private val display: String,
        private val selected: Boolean,
        val choice: String,
    ) : ChoiceOption() {
        override fun isSelected() = selected
        override fun getDisplay() = display
        override fun getChosenText() = chosenText
    }

    /**
     * Unlike the other two variants, Customized has no choice field.
     */
    data class Customized(
        private val chosenText: String,
        private val display: String,
        private val selected: Boolean
    ) : ChoiceOption() {
        override fun isSelected() = selected
        override fun getDisplay() = display
        override fun getChosenText() = chosenText
    }
}
