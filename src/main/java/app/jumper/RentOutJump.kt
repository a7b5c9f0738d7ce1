package app.jumper

import android.content.Intent
import app.listing.router.OrderDetailNavigator
import com.netease.buff.core.model.jumper.Entry
import com.netease.ps.sparrow.activity.ActivityLaunchable

/**
 * 我出租的
 */
object RentOutJump : (ActivityLaunchable, Entry, Boolean) -> Intent {
    override fun invoke(launchable: ActivityLaunchable, entry: Entry, fromWebview: Boolean): Intent {
        // The entry goes to the navigator unparsed; only the RENT_OUT kind is chosen here.
        return OrderDetailNavigator.createIntent(launchable, entry, OrderDetailNavigator.Kind.RENT_OUT)
    }
}
