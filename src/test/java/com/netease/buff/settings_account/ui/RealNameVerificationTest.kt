/*
 * Checks the path from the account settings' real-name row to the manual review page. The test
 * waits until CertTypeConfig holds the verification ways the server offers, then taps the row.
 * From the recorded intent it builds the bank-card binding page, then picks the manual item from
 * the dialog listing the other ways. CertTypeConfig is cleared after each test, so the loaded ways
 * do not carry into later tests.
 */
package com.netease.buff.settings_account.ui

import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import com.netease.buff.R
import com.netease.buff.bank_card.ui.BankCardBindActivity
import com.netease.buff.bank_card.ui.RealNameManualVerifyActivity
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.userCenter.model.CertTypeConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The account settings' real-name row loads the ways of verifying that the server offers: it opens the bank-card
 * check, from which the manual review is picked among the other ways.
 */
@RunWith(RobolectricTestRunner::class)
class RealNameVerificationTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() {
        CertTypeConfig.clear()
        signOutApp()
    }

    @Test
    fun theManualReviewIsReachedFromTheRealNameRow() {
        api.signInApp()
        val account = Robolectric.buildActivity(AccountSettingsActivity::class.java).setup().get()
        // The row relies on the loaded ways, so the test waits until at least one way is present
        // before tapping it.
        api.awaitMain { idleFor(100); CertTypeConfig.current()?.certTypes?.takeIf { it.isNotEmpty() } }
        idleFor(1000)

        account.findViewById<View>(R.id.realIdentification).performClick()
        val bind = Robolectric.buildActivity(BankCardBindActivity::class.java, shadowOf(account).nextStartedActivity).setup().get()
        val others = bind.findViewById<View>(R.id.otherMethods)
        // The other-ways button must be visible, so the tap is one a user could make.
        assertEquals(View.VISIBLE, others.visibility)
        idleFor(1000)
        others.performClick()

        val dialog = api.awaitMain { idleFor(50); (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        val items = dialog.listView
        // The manual item is found by its label rather than its position. first throws if no item
        // has that label.
        val manual = (0 until items.adapter.count).first { items.adapter.getItem(it).toString() == bind.getString(R.string.verification_method_manual) }
        // The dialog's list is driven through its Robolectric shadow, which fires the item click
        // listener for that position.
        shadowOf(items as ListView).performItemClick(manual)
        val next = shadowOf(bind).nextStartedActivity
        assertEquals(RealNameManualVerifyActivity::class.java.name, next.component!!.className)
    }
}
