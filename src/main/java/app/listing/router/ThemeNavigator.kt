package app.listing.router

import com.netease.buff.core.model.jumper.Entry
import com.netease.ps.sparrow.activity.ActivityLaunchable

/** Opens the theme settings, as the theme entry of the user centre does. */
object ThemeNavigator {

    fun startThemeSettings(launchable: ActivityLaunchable) {
        Entry(type = Entry.Type.THEME.value).launch(launchable)
    }
}
