package prefs

import app.settings.KeyJoiner
import preference.BooleanPreference
import settings.UserSettings

/**
 * Which one-time guides of the inventory page are still to be shown.
 */
object GuidePrefs : KeyJoiner() {

    private val secondaryIconGuideDelegate = BooleanPreference("guide___inventory_secondary_icon", true)
    private var secondaryIconGuide by secondaryIconGuideDelegate

    /** Whether the tooltip on the search bar's secondary icon is still to be shown (true at first). */
    fun shouldShowSecondaryIconGuide(): Boolean = secondaryIconGuide

    fun setShouldShowSecondaryIconGuide(show: Boolean) {
        secondaryIconGuide = show
    }

    /**
     * Whether the secondary icon's tooltip waits for now: while the card mode guide of the same
     * search bar is still to be shown, so the two tooltips do not stack.
     */
    fun isSecondaryIconGuideSuppressed(): Boolean = UserSettings.foldGuideEnabled() && !UserSettings.foldGuideShown()
}
