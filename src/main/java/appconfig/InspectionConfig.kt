package appconfig

import app.userinfo.config.UserConfig.ViewConfigs
import app.userinfo.config.UserInfoConfigStore

/**
 * The inspection screenshots of goods lists for the user: whether they may be switched, and the
 * user's choice.
 */
object InspectionConfig {

    /** The user's choice to show the screenshots (kept in [ViewConfigs]). */
    var isInspectionThumbnailOn: Boolean
        get() = ViewConfigs.isInspectionEnabled()
        set(value) {
            ViewConfigs.setInspectionEnabled(value)
        }

    /** Whether the user may switch the screenshots on and off. */
    fun isSwitchAvailable(): Boolean = UserInfoConfigStore.inspectionThumbnailSwitchPermission

    /** Whether a background can be picked: only while goods lists show the screenshots. */
    fun isBackgroundAvailable(): Boolean = UserInfoConfigStore.inspectionThumbnailShown && isInspectionThumbnailOn
}
