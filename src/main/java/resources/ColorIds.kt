package resources

import com.netease.buff.R

/**
 * Colour resources under the names the code reads them by, joined to the one app `R`.
 */
object ColorIds {
    const val altButtonBackground = R.color.alt_button_background
    const val buttonBackground = R.color.button_background
    const val emphasisText = R.color.emphasis_text
    const val frozenText = R.color.frozen_text
    const val pendingText = R.color.pending_text
    const val primaryText = R.color.primary_text
    const val secondaryText = R.color.secondary_text
    const val successText = R.color.success_text
    const val warningText = R.color.warning_text
}
