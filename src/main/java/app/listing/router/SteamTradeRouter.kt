package app.listing.router

import android.content.ComponentName
import android.content.Intent
import com.netease.ps.sparrow.activity.ActivityLaunchable
import java.io.Serializable

/**
 * Opens the selling screen for one order of the Steam account [SteamTradeArgs.steamId]. The items
 * are read from [ListingCreationRouter.sellingData], which the caller sets first.
 */
object SteamTradeRouter {

    /** Sent as a Serializable extra. */
    data class SteamTradeArgs(val steamId: String) : Serializable

    fun launch(launchable: ActivityLaunchable, steamId: String, requestCode: Int?) {
        val context = launchable.launchableContext
        val intent = Intent()
        // The activity is named by a string, so moving it fails only when the intent is started.
        intent.component = ComponentName(context, "com.netease.buff.listing.creation.ui.SellingActivity")
        intent.putExtra("_arg", SteamTradeArgs(steamId))
        launchable.startLaunchableActivity(intent, requestCode)
    }
}
