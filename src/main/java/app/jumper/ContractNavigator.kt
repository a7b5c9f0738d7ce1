package app.jumper

import android.app.Activity
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.entry.WebActivity
import com.netease.ps.sparrow.activity.ActivityLaunchable
import extensions.toLaunchable

/**
 * Opens links that the server sends with its messages.
 */
object ContractNavigator {

    /**
     * A link that maps to an in-app [Entry] opens that screen; any other link opens in a web page,
     * whose title follows the page.
     */
    fun open(launchable: ActivityLaunchable, link: String) {
        val entry = Entry.fromUrl(link)
        if (entry != null) {
            entry.launch(launchable)
        } else {
            WebActivity.launch(launchable, url = link, title = "")
        }
    }

    /** Opens [entry] from [activity]; without an activity nothing opens. */
    fun navigate(activity: Activity?, entry: Entry) {
        activity?.let { entry.launch(it.toLaunchable()) }
    }
}
