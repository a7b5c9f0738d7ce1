/*
 * Tests the points store's exchange of a coupon class. signIn creates a user on the in-memory
 * server, tells the feature flag store about the login with that user's session key, and sets the
 * user's points. open starts the store through the coupon-center router with a launchable that
 * only records the intent. A tap either confirms in a dialog, spends the points and adds the
 * coupon, or shows the insufficient-points toast. Timing goes through a local idle that advances
 * Robolectric's main looper.
 */
package com.netease.buff.points_coupons.ui.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import com.netease.buff.R
import com.netease.buff.core.router.BrariZoRouter
import com.netease.buff.testing.ApiServerRule
import com.netease.ps.sparrow.activity.ActivityLaunchable
import features.AppFeatureFlags
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.CouponClassOffer
import server.couponClassOffers
import server.coupons
import server.rewardPoints
import java.time.Duration

/** The points store lists the coupon classes; exchanging one takes its points and gives the user the coupon, and is refused when the points fall short. */
@RunWith(RobolectricTestRunner::class)
class PointsActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun exchangingACouponClassTakesItsPoints() {
        val user = signIn(points = 100)
        api.state.couponClassOffers.add(CouponClassOffer("cc1", "Withdraw fee off", 80, "withdraw"))
        val screen = open()
        // The title carries the points balance, so it reads 100 once the balance has loaded.
        api.awaitMain { idle(100); screen.title?.toString()?.takeIf { it == "Reward points: 100" } }

        exchangeButton(screen).performClick()
        // After the tap, 600 ms of the main looper run so the confirm dialog is up when it is
        // fetched.
        idle(600)
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog's own positiveButton confirms; the exchange reaches the server only after
        // this click.
        dialog.findViewById<View>(R.id.positiveButton).performClick()
        api.awaitMain { idle(100); api.state.coupons.singleOrNull() }

        // 100 points minus the class's cost of 80 leaves 20.
        assertEquals(20, api.state.rewardPoints[user.id])
        assertEquals(listOf("withdraw" to user.id), api.state.coupons.map { it.type to it.userId })
        // The balance in the title follows the exchange.
        api.awaitMain { idle(100); screen.title?.toString()?.takeIf { it == "Reward points: 20" } }
    }

    @Test
    fun aTapWithTooFewPointsIsRefusedOnScreen() {
        // 50 points against a cost of 80: the exchange is refused in the app, and no coupon is
        // created on the server.
        signIn(points = 50)
        api.state.couponClassOffers.add(CouponClassOffer("cc1", "Withdraw fee off", 80, "withdraw"))
        val screen = open()
        api.awaitMain { idle(100); screen.title?.toString()?.takeIf { it == "Reward points: 50" } }

        exchangeButton(screen).performClick()
        idle(600)
        assertEquals(screen.getString(R.string.points_insufficient), ShadowToast.getTextOfLatestToast())
        assertEquals(0, api.state.coupons.size)
    }

    private fun signIn(points: Int): server.ServerState.User {
        // Signs in on the server only; the session key is found by matching the user id, and
        // first() fails if there is no such session.
        val user = api.signIn()
        AppFeatureFlags.store.notifyLogin(user.id, api.state.sessions.entries.first { it.value == user.id }.key)
        api.state.rewardPoints[user.id] = points
        return user
    }

    /** Opens the points store as the withdraw page's "get coupons" link does, through its router. */
    private fun open(): PointsActivity {
        var started: Intent? = null
        // The router is given only the launchable, with null for its three other arguments; the
        // intent it starts is captured for building the activity.
        BrariZoRouter.openCouponCenter(object : ActivityLaunchable {
            override fun getLaunchableContext(): Context = RuntimeEnvironment.getApplication()
            override fun startLaunchableActivity(intent: Intent, requestCode: Int?) { started = intent }
        }, null, null, null)
        // !! fails the test if the router started nothing.
        return Robolectric.buildActivity(PointsActivity::class.java, started!!).setup().get()
    }

    /** The exchange button of the first coupon class, once the list has loaded; idles past the tap debounce. */
    private fun exchangeButton(screen: PointsActivity): View {
        val button = api.awaitMain { idle(100); screen.findViewById<View>(R.id.exchangeButton)?.takeIf { it.isShown } }
        idle(1000)
        return button
    }

    /**
     * Advances the main looper's clock by millis and runs what becomes due, in place of the shared
     * idleFor helper.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}
