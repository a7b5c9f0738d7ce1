package com.netease.buff.order.history.ui

import androidx.fragment.app.Fragment
import app.listing.router.OrderDetailNavigator
import com.netease.buff.core.activity.list.BaseListActivity
import com.netease.buff.order.history.ui.manualConfirm.OrderHistoryDetailManualConfirmFragment

/**
 * The order detail screen that [OrderDetailNavigator] opens: the manual-confirmation page for
 * orders the seller confirms by hand, the common detail page otherwise.
 */
class OrderHistoryDetailActivity : BaseListActivity() {

    private val args: OrderDetailNavigator.Args by lazy {
        (intent.getSerializableExtra("_arg") as? OrderDetailNavigator.Args)!!
    }

    override fun createFragment(): Fragment = when (args.confirmMode) {
        OrderDetailNavigator.ConfirmMode.MANUAL_CONFIRM -> OrderHistoryDetailManualConfirmFragment.newInstance(args)
        OrderDetailNavigator.ConfirmMode.AUTO_DETECT -> OrderHistoryDetailFragment.newInstance(args)
    }
}
