package com.netease.buff.testing

import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import app.settings.ConfigStore
import app.storagetype.StorageType
import appcontext.AppContextHolder
import com.netease.buff.core.PersistentConfig
import features.AppFeatureFlags
import api.BaseResponse
import app.endpoints.VolleyQueueHolder
import com.android.volley.RequestQueue
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.ValidatedResult
import hosts.BuffHosts
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import notification.NotificationCenter
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import qt.Environment
import server.ApiServer
import server.ServerState

/**
 * Starts the API server stand-in (stubs/server) on a free loopback port for one test and points
 * the app at it through the `app.api.host` system property, which `hosts.BuffHosts` reads.
 *
 * ```
 * @get:Rule val api = ApiServerRule()
 * ...
 * api.state.addGoods("csgo", "...")      // arrange the server's state
 * api.signIn()                           // a user with a session the app's calls carry
 * val result = api.execute(SomeRequest()) // send a real request and wait for its result
 * ```
 */
class ApiServerRule(
    private val seed: () -> ServerState = { ServerState.seeded() },
    private val keepPort: Boolean = false,
) : ExternalResource() {

    lateinit var server: ApiServer
        private set

    val state: ServerState
        get() = server.state

    val baseUrl: String
        get() = server.baseUrl

    override fun before() {
        // With keepPort, the port of the last such test while it is free: the app's host is one for its
        // whole process, and an address that the app builds once (RatingApi's) keeps it.
        val state = seed()
        server = if (!keepPort) ApiServer(state = state).start()
        else runCatching { ApiServer(state = state, port = keptPort).start() }.getOrElse { ApiServer(state = state).start() }
        if (keepPort) keptPort = server.baseUrl.substringAfterLast(':').toInt()
        System.setProperty(BuffHosts.HOST_PROPERTY, server.baseUrl)
    }

    override fun after() {
        cancelRequestsInFlight()
        server.stop()
        System.clearProperty(BuffHosts.HOST_PROPERTY)
        Environment.sessionIdProvider = { null }
        forgetSettings()
    }

    /**
     * Lets the next test start as a fresh install does. The app's settings (ConfigStore: the accounts, the
     * current game, the launch config...) keep the preferences of the first application that read them,
     * while each test has an application of its own: without this, what one test signs in or switches
     * stays for the next ones.
     */
    private fun forgetSettings() {
        // A count fetch that the test's end cut off never ends: left active, NotificationCenter.refresh would fetch no
        // counts for the later tests. (The counts stay: changed now, the test's screens would lay out after it ended.)
        NotificationCenter::class.java.getDeclaredField("refreshJob").apply { isAccessible = true }
            .run { (get(null) as kotlinx.coroutines.Job?)?.cancel(); set(null, null) }
        val storage = ConfigStore::class.java.getDeclaredField("storage").apply { isAccessible = true }.get(null)
        // The running test's application's preferences, whichever test reads them.
        storage.javaClass.getDeclaredField("prefs\$delegate").apply { isAccessible = true }.set(storage, object : Lazy<SharedPreferences> {
            override val value get() = AppContextHolder.get().getSharedPreferences(StorageType.CONFIG.fileName, Context.MODE_PRIVATE)
            override fun isInitialized() = true
        })
        PersistentConfig::class.java.getDeclaredField("cachedAppConfig").apply { isAccessible = true }.set(null, null)
        // The Steam accounts that the test's user had (held in memory): the next user's pay flows would pick one.
        app.market.steam.SteamAccountStore.updateAccounts(emptyList())
        // The test's search bars, never destroyed, would lay out again when the next test's accounts arrive.
        app.market.steam.SteamAccountStore.listeners.clear()
        // The announcements the test fetched (held in memory): the next test's screens would show them.
        (announcements.AnnouncementRepository.scenesFlow() as kotlinx.coroutines.flow.MutableStateFlow).value = null
        // Work the test's screens left in the app's scope would call the next test's server.
        coroutine.AppCoroutineScope.coroutineContext[kotlinx.coroutines.Job]?.cancelChildren()
        // The test's screens are never destroyed: unregistered, they would still answer the next test's
        // "Login Required" replies by opening the login screen.
        (AppFeatureFlags::class.java.getDeclaredField("profileStateListeners").apply { isAccessible = true }.get(null) as MutableList<*>).clear()
    }

    /**
     * Cancels the requests that this test's screens still have in flight, so that none of their answers
     * (or failures, once the server stops) is delivered into the next test's main looper.
     */
    private fun cancelRequestsInFlight() {
        val holder = VolleyQueueHolder::class.java.getDeclaredField("requestQueueHolder").apply { isAccessible = true }
        val queue = holder.get(null) as Lazy<*>
        if (queue.isInitialized()) (queue.value as RequestQueue).cancelAll { true }
    }

    /** Adds a user to the server with an open session, and makes the app's calls carry it. */
    fun signIn(nickname: String = "Tester", mobile: String = "10000000099"): ServerState.User {
        val user = state.addUser(nickname, mobile)
        val token = state.openSession(user)
        Environment.sessionIdProvider = { token }
        return user
    }

    /** Sends [request] through the app's request stack and waits for its result. */
    fun <T : BaseResponse> execute(request: ApiRequest<T>, timeoutMillis: Long = 10_000L): ValidatedResult<T> {
        var outcome: Result<ValidatedResult<T>>? = null
        CoroutineScope(Dispatchers.Unconfined).launch { outcome = runCatching { request.execute() } }
        return awaitMain(timeoutMillis) { outcome }.getOrThrow()
    }

    /**
     * Idles the main looper (where Volley delivers) until [value] gives non-null, for at most
     * [timeoutMillis] (a full run is several times slower than a test alone); fails the test on timeout.
     */
    fun <T : Any> awaitMain(timeoutMillis: Long = 30_000L, value: () -> T?): T {
        val deadline = System.currentTimeMillis() + timeoutMillis
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            if (System.currentTimeMillis() > deadline) {
                throw AssertionError("nothing arrived within $timeoutMillis ms")
            }
            Thread.sleep(10)
        }
    }

    private companion object {
        /** The port of the last server kept by a keepPort rule; 0 before the first. */
        var keptPort = 0
    }
}
