/*
 * Lets the user switch bargaining on or off and enter a price, then hands the result to a listener
 * taken from BargainRouter.contract. onCreate takes that listener and closes at once if none is
 * pending. The title view acts as the confirm button. Confirming goes straight through, or first
 * runs validatePrice, which checks the price against values read from BargainSettingFragment.
 */
package com.netease.buff.bargain.ui.bargainSetting

import com.netease.buff.R
import android.os.Bundle
import android.widget.TextView
import app.dialog.BuffDialog
import app.like.CurrencyFormatter
import app.listing.router.BargainRouter
import app.util.*
import extensions.dp
import extensions.getColorCompat
import extensions.setOnClick
import extensions.show
import extensions.toDoubleSafe
import util.roundCents as roundPrice
import com.netease.buff.core.BaseFragment
import com.netease.buff.core.CoreSettings
import com.netease.buff.core.activity.list.ListActivity
import com.netease.buff.market.model.bargains.BargainSettingItem

class BargainSettingBottomSheetActivity : ListActivity() {

    override val titleRes: Int = R.string.bargain_setting_bottom_sheet

    private var callback: BargainRouter.BargainSettingListener? = null

    /**
     * Read from the launching intent; the !! throws if BargainSettingArgs are missing.
     */
    private val settingItem: BargainSettingItem by lazy {
        CoreSettings.run { intent?.extractArg<BargainRouter.BargainSettingArgs>() }!!.bargainSettingItem
    }

    private val fragmentLazy: BargainSettingFragment by lazy {
        BargainSettingFragment.newInstance(settingItem)
    }

    override fun getFragment(): BaseFragment = fragmentLazy

    /**
     * The listener hears onClose whenever this screen finishes.
     */
    override fun finish() {
        callback?.onClose()
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Take the pending listener from the router and clear it there
        callback = BargainRouter.contract
        BargainRouter.contract = null

        // Without a listener the result has nowhere to go, so the screen finishes right away.
        if (callback == null) {
            activity.finish()
            return
        }

        titleView.show()
        titleView.text = getString(R.string.bargain_setting_title)
        titleView.setOnClick {
            // With the switch off or no price typed, the price is not checked; otherwise the
            // result is sent only when validatePrice returns true.
            if (!fragmentLazy.bargainSwitch.isChecked || fragmentLazy.priceText.isBlank()) {
                onConfirm()
            } else if (validatePrice()) {
                onConfirm()
            }
        }
    }

    /**
     * Sends the inverse of the switch state and the raw price text, then closes; the high-price
     * dialog's confirm button also calls it.
     */
    private val onConfirm: () -> Unit = {
        callback?.onBargainConfirmed(!fragmentLazy.bargainSwitch.isChecked, fragmentLazy.priceText)
        activity.finish()
    }


    /**
     * True only when the price is at least minReservePrice and no more than one below the listed
     * price, e.g. a listed price of 100 and a minimum of 10 accept 10 to 99.
     */
    private fun validatePrice(): Boolean {
        val price = fragmentLazy.priceText.toDoubleSafe()
        // A zero price and a price under the minimum show the same toast, naming the rounded
        // minimum.
        return if (price == 0.0) {
            toastShort(
                getString(
                    R.string.bargain_min_price_error,
                    CurrencyFormatter.formatDualCurrency(roundPrice(fragmentLazy.minReservePrice))
                )
            )
            false
        } else if (price < fragmentLazy.minReservePrice) {
            toastShort(
                getString(
                    R.string.bargain_min_price_error,
                    CurrencyFormatter.formatDualCurrency(roundPrice(fragmentLazy.minReservePrice))
                )
            )
            false
        } else if (price > settingItem.price.toDouble() - 1) {
            TextView(activity).apply {
                setTextColor(getColorCompat(R.color.primary_text))
                textSize = 16F
                setPadding(
                    this@BargainSettingBottomSheetActivity.resources.dp(24),
                    this@BargainSettingBottomSheetActivity.resources.dp(8),
                    this@BargainSettingBottomSheetActivity.resources.dp(24),
                    this@BargainSettingBottomSheetActivity.resources.dp(8)
                )
                text = getString(R.string.bargain_price_too_high)
            }.let {
                BuffDialog.buildAlertDialog(this)
                    .setView(it)
                    .setPositiveButton(R.string.confirm) { _, _ -> onConfirm.invoke() }
                    .setNegativeButton(R.string.cancel) { _, _ -> }
                    .setCancelable(false)
                    .show()
            }
            false
        } else {
            true
        }
    }
}
