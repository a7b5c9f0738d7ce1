package com.netease.buff.testing

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.market.steam.SteamAccountStore
import app.market.steam.SteamMarket
import app.pay.PayUtils
import app.pay.TradePage
import app.trade.contract.BuyContract
import com.netease.buff.core.BuffActivity
import com.netease.buff.databinding.PayMethodItemBinding
import com.netease.buff.userCenter.pay.PayActivity
import com.netease.ps.sly.candy.view.ProgressButton
import order.OrderMode
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.ServerState
import java.math.BigDecimal
import java.time.Duration

/**
 * A signed-in buyer about to buy one sell order: the user with a bound Steam account and
 * [balance] in the wallet, the page the purchase starts on, and what the pay flow told that page.
 */
class BuyNow(val api: ApiServerRule, balance: String = "500.00") {
    val state: ServerState = api.state
    val buyer: ServerState.User = api.signInApp(steamId = "76561198000000042")
    val host: BuffActivity = Robolectric.buildActivity(BuffActivity::class.java).setup().get()
    /** The ids the flow reported purchased to the page (BuyContract.onPurchased). */
    val purchased = mutableListOf<String>()
    private val contract = object : BuyContract {
        override fun onPurchased(id: String) { purchased += id }
    }

    init {
        state.wallets[buyer.id] = BigDecimal(balance)
        // The app fetches the bound accounts again, as it does after a login.
        var waited = 0
        api.awaitMain {
            if (waited++ % 20 == 0) SteamMarket.refresh(host)
            SteamAccountStore.accounts.takeIf { it.isNotEmpty() }
        }
    }

    /** A csgo sell order of the seeded seller. */
    fun listing(): ServerState.SellOrder =
        state.sellOrders.values.first { it.state == ServerState.STATE_ON_SALE && state.goods.getValue(it.goodsId).game == "csgo" }

    /**
     * Taps "buy" on [listing] (delivered in [mode]) as the goods page's sell order rows do
     * (PayUtils.launchSellOrderBuy) and returns the pay page the flow opens.
     */
    fun buy(listing: ServerState.SellOrder, mode: OrderMode = OrderMode.AUTO): PayActivity {
        val goods = state.goods.getValue(listing.goodsId)
        PayUtils.launchSellOrderBuy(host, mode, goods.game, goods.id, listing.id, goods.name,
            listing.price, contract, ProgressButton(host), page = TradePage.SELL)
        val intent = api.awaitMain { idle(50); shadowOf(host).nextStartedActivity }
        return Robolectric.buildActivity(PayActivity::class.java, intent).setup().get().also {
            // Taps closer than half a second to the last are dropped; the clock starts near zero.
            idle(600)
        }
    }

    /** Runs the main looper's clock on until [value] gives non-null. */
    fun <T : Any> await(value: () -> T?): T = api.awaitMain { idle(50); value() }

    fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}

/** The row of the pay method named [name] (its name, then its balance, if any) on the pay page, shown with a size. */
fun PayActivity.payMethodRow(name: String): PayMethodItemBinding {
    shadowOf(Looper.getMainLooper()).idle()
    val list = binding.payMethodList
    return (0 until list.childCount).map { PayMethodItemBinding.bind(list.getChildAt(it)) }
        .single { it.nameView.text.toString() == name || it.nameView.text.startsWith("$name (") }
        .also { check(it.root.isShownWithSize()) { "the row of $name shows with no size" } }
}

/** Taps the pay page's Confirm as a finger does: it shows on the screen, with a size. */
fun PayActivity.tapConfirm() {
    val confirm = binding.confirmButton
    check(confirm.isShownWithSize() && confirm.getGlobalVisibleRect(android.graphics.Rect())) { "Confirm is not on the screen" }
    confirm.performClick()
}

/** Types [password] into the pay password dialog and confirms it. */
fun enterPayPassword(password: String) {
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    firstEditText(dialog.window!!.decorView)!!.setText(password)
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
}

private fun firstEditText(view: View): EditText? = when (view) {
    is EditText -> view
    is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { firstEditText(view.getChildAt(it)) }
    else -> null
}
