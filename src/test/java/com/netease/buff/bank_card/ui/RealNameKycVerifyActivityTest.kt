package com.netease.buff.bank_card.ui

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import app.listing.router.BankCardNavigator2
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.userCenter.model.CertTypeConfig
import com.netease.buff.userCenter.model.KycStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.KycRoutes
import server.kyc

/** The KYC check opened through BankCardNavigator2 asks the server for a verification session and shows its page; a refused request shows the server's reason. */
@RunWith(RobolectricTestRunner::class)
class RealNameKycVerifyActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() {
        CertTypeConfig.clear()
        signOutApp()
    }

    @Test
    fun aUserToVerifyGetsTheVerificationPageOfANewSession() {
        val user = api.signInApp()
        val page = openKyc(KycStatus.NEED_VERIFYING)

        val web = api.awaitMain { idleFor(100); webViews(page.window.decorView).firstOrNull() }
        val session = api.state.kyc.sessions.getValue(user.id)
        assertEquals(KycRoutes.pageOf(session), shadowOf(web).lastLoadedUrl)
        assertEquals(2, api.state.kyc.attemptsLeft[user.id])
    }

    @Test
    fun noAttemptsLeftShowsTheRefusalAndOpensNoPage() {
        val user = api.signInApp()
        api.state.kyc.attemptsLeft[user.id] = 0
        val page = openKyc(KycStatus.DECLINED)

        api.awaitText(page, "No verification attempts left")
        assertTrue(webViews(page.window.decorView).isEmpty())
        assertTrue(api.state.kyc.sessions.isEmpty())
    }

    /** The web views under [view], shown or not (the page shows its view once loaded). */
    private fun webViews(view: View): List<WebView> = when (view) {
        is WebView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { webViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Starts the KYC screen as BankCardNavigator2 does, for a user without a real name whose KYC check is in [status]. */
    private fun openKyc(status: KycStatus): RealNameKycVerifyActivity {
        CertTypeConfig.update(CertTypeConfig(
            certTypes = listOf(CertTypeConfig.CertType.KYC),
            kycCertInfo = CertTypeConfig.KycCertInfo(status.value, remainingAttempts = 1),
        ))
        val host = hostScreen()
        BankCardNavigator2.launchRealNameKyc(host)
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(RealNameKycVerifyActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(RealNameKycVerifyActivity::class.java, intent).setup().get()
    }
}
