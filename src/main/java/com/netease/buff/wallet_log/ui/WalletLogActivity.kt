/*
 * Shows the wallet log as a tabbed screen with two WalletLogFragment pages and adds two toolbar
 * actions in onCreate. The second toolbar icon reloads whichever page the pager currently shows.
 * The first toolbar icon appears only when the cached wallet summary reports a nonzero Alipay
 * amount. It then opens a popup whose single entry routes to the Alipay wallet log.
 */
package com.netease.buff.wallet_log.ui

import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import com.netease.buff.userCenter.network.response.WalletSummaryResponse
import cw.Identifiable
import popup.PopupMenuHelper
import res.RColor
import res.RDrawable
import res.RString
import app.listing.router.WalletLogRouter
import com.netease.buff.core.activity.tabs.TabsActivity as TabActivity
import com.netease.buff.core.activity.tabs.findCurrentFragment
import com.netease.buff.core.activity.tabs.TabPage as TabItem
import util.getColor
import extensions.getColorCompat
import extensions.hide
import extensions.setOnClick
import extensions.show
import util.drawableOf as tintedDrawable
import com.netease.buff.wallet_log.ui.WalletLogFragment

/**
 * 余额明细详情页
 */

class WalletLogActivity : TabActivity() {
    /**
     * Popup entries for the toolbar menu; each constant carries the string resource for its label
     * and a fixed id from Identifiable.
     */
    enum class LogItem(val nameResId: Int) : Identifiable<Int> {
        BALANCE_ALIPAY(nameResId = RString.walletLog_balanceAlipay) {
            override val id: Int = 1
        }
    }

    override val pvTitleRes = RString.walletLog_title

    val rightIcon: ImageView
        get() = viewToolbarIcon1

    val leftIcon: ImageView
        get() = viewToolbarIcon2

    /**
     * Built once on first access, so createTabs runs a single time and every later read gets the
     * same fragment instances.
     */
    override val pages: List<TabItem> by lazy { createTabs() }

    fun createTabs(): List<TabItem> {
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
            setImageDrawable(tintedDrawable(RDrawable.wallet_log_refresh))
            // Looks up the fragment at the pager's current index; the safe cast means a click does
            // nothing if that page is not a WalletLogFragment.
            setOnClick {
                (findCurrentFragment(
                    adapter,
                    supportFragmentManager,
                    viewPager,
                    viewPager.currentItem
                ) as? WalletLogFragment)?.refresh()
            }
        }
        rightIcon.apply {
            // A missing cache, a missing amount or an unparsable string all fall back to 0.0 and
            // hide the icon; for example "0.00" parses to 0.0 and hides it, while "12.5" shows it.
            if ((WalletSummaryResponse.cachedData?.aliPayAmount?.toDoubleOrNull() ?: 0.0) != 0.0) {
                show()
                setImageDrawable(tintedDrawable(RDrawable.ic_more))
                setOnClick {
                    // Anchored to viewToolbarIcon1, the same view as rightIcon, so the popup opens
                    // from the icon that was tapped.
                    PopupMenuHelper.show(
                        activity = activity,
                        items = listOf(LogItem.BALANCE_ALIPAY),
                        bindItem = { itemView, item, popupWindow ->
                            itemView as TextView
                            itemView.text = getString(item.nameResId)
                            itemView.setBackgroundColor(this@WalletLogActivity.getColorCompat(
                                RColor.popupBackground))
                            itemView.setTextColor(itemView.getColor(RColor.popupText))
                            itemView.setOnClick {
                                WalletLogRouter.launchAlipayWalletLog(this@WalletLogActivity)
                                // The popup is dismissed after the launch call so it does not stay
                                // open on this screen.
                                popupWindow.dismiss()
                            }
                        },
                        anchor = viewToolbarIcon1,
                        popupGravity = Gravity.BOTTOM or Gravity.END,
                        anchorGravity = Gravity.TOP or Gravity.END,
                        widthRatio = 1.0f
                    )
                }
            } else hide()
        }
    }
}
