package resources

import com.netease.buff.R

/**
 * Strings under the names the code reads them by, joined to the one app `R`.
 */
object InspectionStrings {
    const val inspectFailedToast = R.string.inspect_failed_toast
    const val inspectingToast = R.string.inspecting_toast
    const val inspectionEmpty = R.string.inspection_empty
    const val inspectionEnded = R.string.inspection_ended
    const val inspectionTitle = R.string.inspection_title
}
