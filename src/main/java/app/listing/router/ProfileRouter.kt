package app.listing.router

import android.content.ComponentName
import android.content.Intent
import app.market.request.ShopSellingOrdersRequest
import app.market.request.UserProfileRequest
import com.netease.ps.sparrow.activity.ActivityLaunchable
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import order.OrderType
import ui.dialog.DelayHelper
import util.send

object ProfileRouter {

    suspend fun userHomeFetch(arg: UserHomeArgs) {
        val api = ShopSellingOrdersRequest(gameId = arg.gameId, userId = arg.userId, page = 1, pageSize = 24, searchText = "", filters = emptyMap(), forceRefresh = true, orderType = OrderType.SELL)
        api.sessionId()
    }

    // Waits for the first signal, then stops the pending jobs and opens the user page
    suspend fun userHomeLaunch(channel: Channel<Unit>, fetchJob: Job, requestJob: Job, launchable: ActivityLaunchable, args: UserHomeArgs?, requestCode: Int?) {
        // Only the first signal is taken. Both jobs are cancelled before the channel is closed, so
        // the slower of the delay and the profile request stops instead of running on.
        channel.receive()
        fetchJob.cancel()
        requestJob.cancel()
        channel.close()
        val launchableContext = launchable.launchableContext
        val intent = Intent()
        intent.component = ComponentName(launchableContext, "com.netease.buff.user_page.ui.activity.UserPageActivity")
        if (args != null) {
            // With null args the page gets no "_arg" extra at all.
            intent.putExtra("_arg", args)
        }
        launchable.startLaunchableActivity(intent, requestCode)
    }

    /**
     * This competes with userHomeRequest on the same channel, so the page opens after `wait` even
     * if the profile request has not finished.
     */
    suspend fun userHomeDelay(wait: Long, channel: Channel<Unit>) {
        DelayHelper.delay(wait)
        send(channel, Unit)
    }

    suspend fun userHomeRequest(arg: UserHomeArgs, channel: Channel<Unit>) {
        // The signal is sent only after sessionId() on the profile request returns.
        UserProfileRequest(arg.userId, arg.gameId, arg.steamId).sessionId()
        send(channel, Unit)
    }
}
