package entries

import com.netease.buff.core.model.jumper.Entry
import com.netease.ps.sparrow.activity.ActivityLaunchable
import qe.AppSession

/**
 * Opens this entry from [launchable]. A page that needs login (the entry's own login_required wins
 * over the page's default) runs [onNoAuth] instead while nobody is logged in. False when nothing opens.
 */
fun Entry.openWith(launchable: ActivityLaunchable, onNoAuth: () -> Unit): Boolean {
    val loginRequired = loginRequired ?: Entry.Type.values().firstOrNull { it.value == type }?.isLoginRequired() ?: false
    if (loginRequired && AppSession.currentUser == null) {
        onNoAuth()
        return false
    }
    return launch(launchable)
}
