package app.listing.router

import android.content.ComponentName
import android.content.Intent
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.netease.buff.core.PersistentConfig
import app.market.request.ShopSellingOrdersRequest
import app.market.request.UserProfileRequest
import com.netease.ps.sparrow.activity.ActivityLaunchable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import order.OrderType
import ui.dialog.DelayHelper
import java.io.Serializable

object ProfileRouter {

    /** How long the page waits for the profile before it opens anyway. */
    private const val PROFILE_WAIT_MILLIS = 500L

    /** Which side of a user's page leads: the shop or the posts. [value] is the server's name. */
    enum class ProfileKind(val value: String) {
        MARKET("market"),
        SOCIAL("social")
    }

    /**
     * The tabs of a user's page. [value] is the name the server lists in a profile's hidden tabs.
     */
    enum class ProfileTarget(val value: String) {
        LISTING("listing"),
        PACKAGE_DEAL("package_deal"),
        ARTICLES("articles"),
        SNIPPET("snippet"),
        VIDEOS("videos"),
        TOPIC("topic"),
        SHOWS("shows"),
        CONTRACT("contract")
    }

    /**
     * What the user page is opened with (the "_arg" extra): whose page, in which game, which side
     * leads and which tab shows first; [hiddenTabs] are left out on other users' pages.
     */
    data class UserHomeArgs(
        val userId: String,
        val gameId: String,
        val homeType: ProfileKind,
        val initialTab: ProfileTarget = ProfileTarget.LISTING,
        val hiddenTabs: List<ProfileTarget> = emptyList(),
        val steamId: String? = null
    ) : Serializable

    /** Whether users' pages have a topic tab: topics are on in the launch config. */
    fun hasTopics(userId: String): Boolean = PersistentConfig.appConfigOrDefault.appDataConfig.topicConfig.enabled

    /** Whether the user's page opens on the topic tab. */
    fun isTopicUser(userId: String): Boolean = hasTopics(userId)

    fun isTopicFirst(userId: String): Boolean = isTopicUser(userId)

    /**
     * Opens [userId]'s page in [game]. The shop's first page and the profile are requested first;
     * the page opens when the profile arrived or after [PROFILE_WAIT_MILLIS], whichever comes
     * first. The work runs in [activity]'s scope when given.
     */
    fun openProfile(
        launchable: ActivityLaunchable,
        userId: String,
        game: String,
        kind: ProfileKind,
        target: ProfileTarget? = null,
        activity: LifecycleOwner? = null,
        requestCode: Int? = null
    ) {
        val args = UserHomeArgs(userId, game, kind, target ?: ProfileTarget.LISTING)
        launchWithArgs(launchable, args, activity?.lifecycleScope ?: MainScope(), requestCode)
    }

    /** Opens the signed-in user's own shop page. */
    fun launchUserPage(launchable: ActivityLaunchable, userId: String, game: String, coroutineScope: CoroutineScope) {
        launchWithArgs(launchable, UserHomeArgs(userId, game, ProfileKind.MARKET), coroutineScope, null)
    }

    private fun launchWithArgs(launchable: ActivityLaunchable, args: UserHomeArgs, scope: CoroutineScope, requestCode: Int?) {
        scope.launch {
            val channel = Channel<Unit>(Channel.CONFLATED)
            val fetchJob = launch { userHomeFetch(args) }
            val requestJob = launch { userHomeRequest(args, channel) }
            val delayJob = launch { userHomeDelay(PROFILE_WAIT_MILLIS, channel) }
            userHomeLaunch(channel, delayJob, requestJob, launchable, args, requestCode)
            fetchJob.join()
        }
    }

    suspend fun userHomeFetch(arg: UserHomeArgs) {
        val api = ShopSellingOrdersRequest(game = arg.gameId, userId = arg.userId, page = 1, pageSize = 24, searchText = "", filters = emptyMap(), cacheEnabled = true, orderTypeForSellAndRent = OrderType.SELL)
        api.execute()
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
        channel.send(Unit)
    }

    suspend fun userHomeRequest(arg: UserHomeArgs, channel: Channel<Unit>) {
        // The signal is sent only after the profile request returns.
        UserProfileRequest(arg.userId, arg.gameId, arg.homeType, arg.steamId).execute()
        channel.send(Unit)
    }
}
