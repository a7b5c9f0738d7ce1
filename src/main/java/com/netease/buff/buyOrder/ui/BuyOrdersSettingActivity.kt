package com.netease.buff.buyOrder.ui

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.userinfo.config.UserInfoConfigStore
import com.netease.buff.R
import com.netease.buff.account.network.SwitchSettings
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import kotlinx.coroutines.launch
import status.BuyOrderStatus

/**
 * The buy-order settings ([app.listing.router.BuyOrderRouter.startBuyOrderSettings]): whether the
 * user's buy orders take supplies (online) or are paused (offline), and whether they go offline
 * once supplied, as the user meta gives them.
 */
class BuyOrdersSettingActivity : BuffActivity() {

    companion object {
        /**
         * Fetches the user's buy-order settings into [UserInfoConfigStore], then runs [onLoaded];
         * a failed fetch shows its message through [onError] and keeps what was stored.
         */
        fun loadSettings(activity: BuffActivity, onError: (String) -> Unit, onLoaded: () -> Unit) {
            activity.lifecycleScope.launch {
                when (val result = SwitchSettings.syncer.sync(SwitchSettings.Key.BUY_ORDER_STATE, SwitchSettings.Key.OFFLINE_BUY_ORDERS_ONCE_SUPPLIED)) {
                    is MessageResult -> onError(result.message)
                    is OkResult -> onLoaded()
                }
            }
        }
    }

    override val pvTitleRes: Int = R.string.buy_order_settings_title

    private lateinit var stateView: TextView

    private lateinit var offlineOnceSuppliedView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.buy_order_settings_title)
        val padding = (16 * resources.displayMetrics.density).toInt()
        stateView = TextView(this).apply { setPadding(padding, padding, padding, padding) }
        offlineOnceSuppliedView = TextView(this).apply { setPadding(padding, 0, padding, padding) }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(stateView)
            addView(offlineOnceSuppliedView)
        })
        show()
        loadSettings(this, { toastLong(it) }) { show() }
    }

    private fun show() {
        val offline = UserInfoConfigStore.buyOrderState == BuyOrderStatus.OFFLINE.value
        stateView.text = getString(if (offline) R.string.buy_order_settings_offline else R.string.buy_order_settings_online)
        offlineOnceSuppliedView.text = getString(
            if (UserInfoConfigStore.offlineBuyOrdersOnceSupplied) R.string.buy_order_settings_offline_once_supplied_on
            else R.string.buy_order_settings_offline_once_supplied_off
        )
    }
}
