package app.listing.router

import android.content.ComponentName
import android.content.Intent
import com.netease.buff.core.CoreSettings
import com.netease.ps.sparrow.activity.ActivityLaunchable

/**
 * Opens the fast auction listing screen. The items are read from
 * [ListingCreationRouter.sellingData], which the caller sets first.
 */
object TortaNorRouter {

    fun launch(launchable: ActivityLaunchable, requestCode: Int?) {
        val context = launchable.launchableContext
        val intent = Intent()
        // The activity is named by a string, so moving it fails only when the intent is started.
        intent.component = ComponentName(context, "com.netease.buff.fast_auction.ui.AuctionListingActivity")
        intent.putExtra("_arg", CoreSettings.EmptyArgs)
        launchable.startLaunchableActivity(intent, requestCode)
    }
}
