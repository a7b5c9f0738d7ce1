package app.jumper

import android.content.Intent
import com.netease.buff.core.model.jumper.Entry
import com.netease.ps.sparrow.activity.ActivityLaunchable

/**
 * 我出租的
 */
object RentOutJump : (ActivityLaunchable, Entry, Boolean) -> Intent {
    override fun invoke(launchable: ActivityLaunchable, entry: Entry, fromWebview: Boolean): Intent {
        // The entry goes to the rent-out history unparsed.
        return PurchasesRentOutJump(launchable, entry, fromWebview)
    }
}
