package com.netease.buff.wallet_log.ui

import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import config.AppConfig.GameTypeChecker
import cw.Identifiable
import popup.PopupMenuHelper
import res.RColor
import res.RDrawable
import res.RString
import app.listing.router.WalletRouter
import tabs.TabActivity
import com.netease.buff.core.activity.tabs.TabPage as TabItem
import util.getColor
import extensions.getColorCompat
import utils.getFragmentAt
import extensions.hide
import extensions.setOnClick
import extensions.show
import utils.tintedDrawable
import com.netease.buff.wallet_log.ui.WalletLogFragment

/**
 * 余额明细详情页
 */

class WalletLogActivity : TabActivity() {
    /**
     * Popup menu entries; each constant supplies its own fixed id through Identifiable.
     */
    enum class LogItem(val nameResId: Int) : Identifiable<Int> {
        BALANCE_ALIPAY(nameResId = RString.walletLog_balanceAlipay) {
            override val id: Int = 1
        }
    }

    override val titleResId = RString.walletLog_title

    val rightIcon: ImageView
        get() = rightIconView

    val leftIcon: ImageView
        get() = leftIconView

    override val ready: Boolean = false

    override fun createTabs(): List<TabItem> {
        return listOf(
            TabItem(
                WalletLogFragment.create(WalletLogFragment.Type.ALIPAY_ZFT),
                getString(RString.walletLog_alipay_zft),
                2L
            ),
            TabItem(
                WalletLogFragment.create(WalletLogFragment.Type.EPAY),
                getString(RString.walletLog_epay),
                1L
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        leftIcon.apply {
            show()
            setImageDrawable(tintedDrawable(RDrawable.ic_refresh))
            // Refreshes only the page currently shown. The cast is safe-called, so nothing happens
            // if that page's fragment is not created yet or is not a WalletLogFragment.
            setOnClick {
                (adapter.getFragmentAt(
                    supportFragmentManager,
                    viewPager,
                    viewPager.currentItem
                ) as? WalletLogFragment)?.refresh()
            }
        }
        rightIcon.apply {
            // Checked once when the activity is created, so a later change to this flag is not
            // reflected until the activity is recreated.
            if (GameTypeChecker.isEnabled()) {
                show()
                setImageDrawable(tintedDrawable(RDrawable.ic_more))
                setOnClick {
                    PopupMenuHelper.show(
                        activity = activity,
                        itemList = listOf(LogItem.BALANCE_ALIPAY),
                        createView = { itemView, item, popupWindow ->
                            itemView as TextView
                            itemView.text = getString(item.nameResId)
                            itemView.setBackgroundColor(this@WalletLogActivity.getColorCompat(
                                RColor.popupBackground))
                            itemView.setTextColor(itemView.getColor(RColor.popupText))
                            itemView.setOnClick {
                                // Every item opens the same route without looking at which item
                                // was tapped. The popup is dismissed after navigating.
                                WalletRouter.navigate(this@WalletLogActivity)
                                popupWindow.dismiss()
                            }
                        },
                        anchorView = rightIconView,
                        gravity = Gravity.BOTTOM or Gravity.END,
                        anchorGravity = Gravity.TOP or Gravity.END,
                        widthRatio = 1.0f
                    )
                }
            } else hide()
        }
    }
}
