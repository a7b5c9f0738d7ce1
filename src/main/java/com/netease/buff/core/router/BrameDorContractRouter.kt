package com.netease.buff.core.router

import android.content.Intent
import androidx.core.os.bundleOf
import app.market.sellorder.MarketGoodsListFragment
import app.goods.tabs.GoodsContractsFragment
import com.netease.buff.core.BaseFragment
import com.netease.buff.market.model.MarketGoods
import com.netease.ps.sparrow.activity.ActivityLaunchable

/** The goods page's trade-up contracts tab, and the contract editor. */
object BrameDorContractRouter {

    /** The editor is named by a string, so a renamed class fails only when opened. */
    private const val EDIT_ACTIVITY = "com.netease.buff.tradeUpContract.ui.detail.BrameDorContractDetailEditActivity"

    /**
     * The contracts tab of the goods page ([arg]: what it was opened with): the sell orders of
     * [goods] to pick into the contract being edited in the trade-up mode, else the contracts that
     * use [goods].
     */
    fun brameDorContract(goods: MarketGoods, arg: MarketGoodsRouter.MarketGoodsActivityArg): BaseFragment =
        if (arg.mode == MarketGoodsRouter.MarketGoodsMode.TRADE_UP_CONTRACT) {
            MarketGoodsListFragment().apply { arguments = bundleOf("_arg" to Router.RouterArg(goods, arg)) }
        } else {
            GoodsContractsFragment.newInstance(goods)
        }

    /** Opens the editor on the saved contract [contractId] (its extra "id"). */
    fun edit(launchable: ActivityLaunchable, contractId: String) {
        val intent = Intent().setClassName(launchable.launchableContext, EDIT_ACTIVITY).putExtra("id", contractId)
        launchable.startLaunchableActivity(intent, null)
    }
}
