package com.netease.buff.core.network

import app.account.request.NicknameRequest
import appcontext.AppContextHolder
import features.AppFeatureFlags
import com.netease.buff.testing.ApiServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Error answers of the API server reach the caller of a request as the matching [MessageResult].
 */
@RunWith(RobolectricTestRunner::class)
class ApiErrorAnswerTest {

    @get:Rule
    val api = ApiServerRule()

    @Before
    fun setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun businessErrorReachesTheCallerWithTheServersMessage() {
        val user = api.signIn(nickname = "Before")
        assertTrue(api.execute(NicknameRequest("First", null)) is OkResult)

        // A second change within the cooldown is refused by the server.
        val result = api.execute(NicknameRequest("Second", null))

        assertTrue("got $result", result is MessageResult)
        result as MessageResult
        assertEquals("Rate Limit Exceeded", result.responseCode)
        assertEquals("The nickname can be changed again in 168 hours", result.message)
        assertFalse(result.handledGlobally)
        assertEquals("First", api.state.users.getValue(user.id).nickname)
    }

    @Test
    fun loginRequiredAnswerTakesTheLoginRequiredPath() {
        var loginRequested = 0
        val listener = object : AppFeatureFlags.ProfileStateListener() {
            override fun onLoginRequired() {
                loginRequested++
            }
        }
        AppFeatureFlags.registerProfileStateListener(listener)
        try {
            // Nobody is signed in, so the call carries no session.
            val result = api.execute(NicknameRequest("Anyone", null))

            assertTrue("got $result", result is MessageResult)
            assertEquals("Login Required", (result as MessageResult).responseCode)
            assertEquals("Please log in first", result.message)
            // The screens in front are told, and the one resumed opens the login screen.
            assertEquals(1, loginRequested)
        } finally {
            AppFeatureFlags.unregisterProfileStateListener(listener)
        }
    }
}
