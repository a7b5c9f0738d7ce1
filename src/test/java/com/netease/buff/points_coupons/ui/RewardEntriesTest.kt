/*
 * Each test opens a user-centre entry the way a link in the app does, through EntryLauncher from a
 * host screen, and checks the result. For list entries, open builds the screen from the intent the
 * host started. The gift code entry shows a dialog instead, so redeem types into that dialog.
 * Results are read from the in-memory server's coupons and prizes and from the screen's text or
 * the latest toast.
 */
package com.netease.buff.points_coupons.ui

import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.lottery.ui.LotteryRecordActivity
import com.netease.buff.points_coupons.ui.activity.MyCouponsActivity
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import launcher.EntryLauncher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.LotteryRoutes
import server.UserCoupon
import server.coupons

/**
 * The user centre's reward entries: `my_coupon` lists the user's unused coupons, `gift_code`
 * redeems a typed gift code for a coupon (a used one is refused) and `lottery_prize_records` lists
 * the prizes the user won.
 */
@RunWith(RobolectricTestRunner::class)
class RewardEntriesTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun myCouponsListsTheUnusedCoupons() {
        val user = api.signInApp()
        api.state.coupons += UserCoupon("C1", user.id, "rename", "Rename card")
        // The second coupon is marked used, so it must not appear in the list while the unused one
        // does.
        api.state.coupons += UserCoupon("C2", user.id, "fee_discount", "Fee discount", state = "used")

        val page = open(Entry.Type.MY_COUPON, MyCouponsActivity::class.java)

        api.awaitText(page, "Rename card")
        // findText gives null when no view shows the text, so the used coupon is absent.
        assertEquals(null, com.netease.buff.testing.findText(page, "Fee discount"))
    }

    @Test
    fun aGiftCodeIsRedeemedOnceForACoupon() {
        val user = api.signInApp()
        // Registers a gift code on the server that grants a rename coupon.
        LotteryRoutes.giftCodes(api.state)["SPRING-24"] = LotteryRoutes.GiftCode("rename", "Rename card")

        redeem("SPRING-24")
        // singleOrNull waits for exactly one coupon for this user; the next line's single() also
        // requires it to be the only coupon overall.
        api.awaitMain { idleFor(100); api.state.coupons.singleOrNull { it.userId == user.id } }
        assertEquals("Rename card", api.state.coupons.single().name)

        // Redeeming the same code a second time must be refused with the toast below, and the
        // coupon count stays at 1.
        redeem("SPRING-24")
        api.awaitMain { idleFor(100); ShadowToast.getTextOfLatestToast()?.takeIf { it == "This gift code was already used" } }
        assertEquals(1, api.state.coupons.size)
    }

    @Test
    fun prizeRecordsListTheUsersPrizes() {
        val user = api.signInApp()
        LotteryRoutes.prizes(api.state) += LotteryRoutes.Prize("P1", user.id, "Fee discount coupon", "1")
        // A prize owned by another user id, which the user's record list must leave out.
        LotteryRoutes.prizes(api.state) += LotteryRoutes.Prize("P2", "someone else", "Rename card", "1")

        val page = open(Entry.Type.LOTTERY_RECORD, LotteryRecordActivity::class.java)

        api.awaitText(page, "Fee discount coupon")
        assertEquals(null, com.netease.buff.testing.findText(page, "Rename card"))
    }

    /** Opens the entry [type] from a screen, as a link in the app does, and the screen it starts. */
    private fun <T : android.app.Activity> open(type: Entry.Type, screen: Class<T>): T {
        val host = hostScreen()
        // The entry carries only its type's value, as a link would.
        EntryLauncher.launch(host, Entry(type = type.value))
        // The host records the intent it was asked to start; the screen is built from it, and
        // nextStartedActivity is null if nothing was started.
        return Robolectric.buildActivity(screen, shadowOf(host).nextStartedActivity).setup().get()
    }

    /** Opens the `gift_code` entry and redeems [code] in its dialog. */
    private fun redeem(code: String) {
        EntryLauncher.launch(hostScreen(), Entry(type = Entry.Type.GIFT_CODE.value))
        // Polls until the newest dialog is a showing AlertDialog before typing the code.
        val dialog = api.awaitMain { idleFor(100); (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        shownViews(dialog.window!!.decorView, EditText::class.java).single().setText(code)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }
}
