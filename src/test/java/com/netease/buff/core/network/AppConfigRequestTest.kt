package com.netease.buff.core.network

import appcontext.AppContextHolder
import com.netease.buff.core.PersistentConfig
import com.netease.buff.testing.ApiServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The launch config comes from the server through [AppConfigRequest] and is stored where the app
 * reads it.
 */
@RunWith(RobolectricTestRunner::class)
class AppConfigRequestTest {

    @get:Rule
    val api = ApiServerRule()

    @Before
    fun setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun launchConfigIsFetchedAndStored() {
        api.state.launchConfig.configVersion = 42
        api.state.launchConfig.marketHomePageGames = mutableListOf("csgo", "dota2")

        val result = api.execute(AppConfigRequest())

        assertTrue("got $result", result is OkResult)
        val stored = PersistentConfig.loadAppConfig()!!
        assertEquals(42, stored.appDataConfig.version)
        assertEquals(listOf("csgo", "dota2"), stored.appDataConfig.marketHomePageGames)
    }

    @Test
    fun launchConfigIsReusedWithinItsCacheTime() {
        api.state.launchConfig.configVersion = 7
        assertTrue(api.execute(AppConfigRequest(defaultCacheTimeoutMillis = 60_000L)) is OkResult)

        // The server's config changes, but a second fetch within the cache time is answered from
        // the first one.
        api.state.launchConfig.configVersion = 8
        val again = api.execute(AppConfigRequest(defaultCacheTimeoutMillis = 60_000L))

        assertEquals(7, (again as OkResult).data.appConfig().appDataConfig.version)
    }
}
