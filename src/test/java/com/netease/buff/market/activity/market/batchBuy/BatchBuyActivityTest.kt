package com.netease.buff.market.activity.market.batchBuy

import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Batch buy, opened from a goods page's header, loads the goods from the server and shows it. */
@RunWith(RobolectricTestRunner::class)
class BatchBuyActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun signOut() = signOutApp()

    @Test
    fun batchBuyShowsTheGoods() {
        api.signInApp()
        val goods = api.state.goods.values.first { it.game == "csgo" }
        val host = hostScreen()
        BatchBuyActivity.start(host, goods.id)
        val screen = Robolectric.buildActivity(BatchBuyActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        api.awaitText(screen, goods.name)
    }
}
