package res

import com.netease.buff.R

/**
 * Strings under the names the code reads them by, joined to the one app `R`.
 */
object MarketStrings {
    const val confirmButtonMovable = R.string.confirm_button_movable
    const val confirmButtonNotMovable = R.string.confirm_button_not_movable
    const val discardAction = R.string.discard_action
    const val pageTitle = R.string.page_title
    const val saveAction = R.string.save_action
    const val saveFailed = R.string.save_failed
    const val saveSucceeded = R.string.save_succeeded
    const val tabUnavailableFormat = R.string.tab_unavailable_format
    const val unsavedChangesMessage = R.string.unsaved_changes_message
}
