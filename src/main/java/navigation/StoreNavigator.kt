package navigation

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import app.listing.router.ProfileRouter
import com.netease.buff.core.PersistentConfig
import com.netease.ps.sparrow.activity.ActivityLaunchable

/** Opens the page of a discovery author. */
object StoreNavigator {

    /** Opens [userId]'s page on the articles tab, from [activity]; nothing opens from an activity that cannot launch screens. */
    fun openStore(activity: Activity, userId: String) {
        val launchable = activity as? ActivityLaunchable ?: return
        ProfileRouter.openProfile(
            launchable,
            userId = userId,
            game = PersistentConfig.currentGame,
            kind = ProfileRouter.ProfileKind.SOCIAL,
            target = ProfileRouter.ProfileTarget.ARTICLES,
            activity = activity as? LifecycleOwner
        )
    }
}
