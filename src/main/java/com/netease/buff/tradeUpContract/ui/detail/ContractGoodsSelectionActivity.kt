package com.netease.buff.tradeUpContract.ui.detail

import android.content.Intent
import android.os.Bundle
import bramedor.contract.BrameDorContractNotifier
import com.netease.buff.R
import com.netease.buff.core.activity.tabs.TabPage
import com.netease.buff.core.activity.tabs.TabsActivity
import com.netease.buff.tradeUpContract.model.CustomizeGoods
import com.netease.buff.tradeUpContract.ui.selector.TradeUpContractSelectorFragment
import com.netease.ps.sparrow.activity.ActivityLaunchable

/**
 * Fills a free ingredient slot of the contract being edited: from the user's CS2 inventory or from
 * the user's own goods (its pages). The screen closes once an ingredient was added.
 */
class ContractGoodsSelectionActivity : TabsActivity() {

    companion object {
        /**
         * Opens the selection for the free slot [item] (the editor passes it without asset);
         * [isIngredient] tells an ingredient from an outcome and [isCurated] whether the slot is the
         * contract's curated one.
         */
        @Suppress("UNUSED_PARAMETER")
        fun start(launchable: ActivityLaunchable, isIngredient: Boolean, item: CustomizeGoods, requestCode: Int, isCurated: Boolean) {
            val intent = Intent(launchable.launchableContext, ContractGoodsSelectionActivity::class.java)
            launchable.startLaunchableActivity(intent, requestCode)
        }
    }

    override val pages: List<TabPage> by lazy {
        listOf(
            TabPage(ContractInventoryPickerFragment.inPager(), getString(R.string.contract_selection_inventory), 0L),
            TabPage(TradeUpContractSelectorFragment(), getString(R.string.contract_selection_customize), 1L)
        )
    }

    private val contractListener = object : BrameDorContractNotifier.Listener {
        override fun onGoodsAdded(goods: CustomizeGoods) {
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar.setTitle(R.string.contract_goods_picker_title)
        BrameDorContractNotifier.addListener(contractListener)
    }

    override fun onDestroy() {
        BrameDorContractNotifier.removeListener(contractListener)
        super.onDestroy()
    }
}
