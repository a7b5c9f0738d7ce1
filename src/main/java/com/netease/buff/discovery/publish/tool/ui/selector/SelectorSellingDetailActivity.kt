/*
 * Shows the chosen sell orders in an editable list and returns them to the caller as an encoded
 * string when done is tapped. The list starts from the activity args, is replaced by any list kept
 * in saved instance state, and is replaced again by results from a screen opened with request code
 * 1. The result, the saved state and incoming results all use the same encoding, one encoded
 * string per order wrapped in a ListContainer, so all three must stay in step.
 */
package com.netease.buff.discovery.publish.tool.ui.selector

import app.discovery.ui.EditableAssetViewHolder
import app.discovery.ui.SellingSelectorAdapter
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.netease.buff.core.CoreSettings
import com.netease.buff.core.model.ListContainer
import com.netease.buff.market.model.SellOrder
import ui.dialog.FormEncoder
import app.listing.router.SellingDetailNavigator
import res.StringRes
import extensions.onClick

class SelectorSellingDetailActivity : SelectorListFragment<SellOrder, EditableAssetViewHolder>() {

    companion object {

        private const val SELLING_SELECTOR_ITEMS_KEY = "selling selector items"

        private const val SELLING_SELECTOR_ACTION_DONE = "selling selector action done"

        private const val SAVED_SELL_ORDERS_KEY = "sell order"
    }

    private val adapter by lazy {
        SellingSelectorAdapter(this) {
            setTitleText(it)
        }
    }

    override fun createAdapter(): SellingSelectorAdapter {
        return adapter
    }

    /**
     * Throws if the intent carries no args, so this screen must be opened with
     * SellingDetailNavigator.Args.
     */
    private val args by lazy { CoreSettings.readActivityArgs<SellingDetailNavigator.Args>(intent)!! }

    private val finishOnDone by lazy { args.finishOnDone }

    private val selectionLimit by lazy { args.maxCount }

    /** How many orders may be picked. */
    val maxCount: Int get() = selectionLimit

    /**
     * Opened by a post's own screen (it closes on "done"): an empty slot opens the picker. Opened
     * by the picker: an empty slot returns to it.
     */
    val isSelectionMode: Boolean get() = finishOnDone

    private val initialOrders by lazy { args.orders }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1) {
            if (resultCode != Activity.RESULT_OK || data == null) {
                return
            }
            val done = data.getBooleanExtra(SELLING_SELECTOR_ACTION_DONE, false)
            // With finishOnDone set, a done result from the next screen is passed straight back to
            // this screen's caller unchanged; otherwise the returned orders replace the current
            // list and the user stays here.
            if (finishOnDone && done) {
                setResult(Activity.RESULT_OK, data)
                finish()
            } else {
                // The container holds one encoded string per order.
                val container = FormEncoder.parser().fromForm(data.getStringExtra(SELLING_SELECTOR_ITEMS_KEY) ?: "", ListContainer::class.java, false, false)
                // Orders that fail to decode are dropped, and a container that fails to decode
                // yields an empty list.
                val items = container?.items?.mapNotNull {
                    FormEncoder.parser().fromForm(it, SellOrder::class.java, false, false)
                } ?: emptyList()
                createAdapter().replaceItems(items)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getListView().clipChildren = false
        getListView().clipToPadding = false
        // Initial orders are loaded before the saved-state restore below, so after recreation the
        // restored list wins.
        createAdapter().replaceItems(initialOrders)
        setTitleText(getString(StringRes.selectionCountTitle, createAdapter().itemsSnapshot.size.toString(), selectionLimit.toString()))
        getDoneButton().onClick {
            // The done flag is what onActivityResult checks to decide between closing this screen
            // too and only refreshing the list.
            setResult(Activity.RESULT_OK, Intent().apply {
                putExtra(SELLING_SELECTOR_ITEMS_KEY, FormEncoder.toForm(ListContainer(createAdapter().itemsSnapshot.map { FormEncoder.toForm(it) })))
                putExtra(SELLING_SELECTOR_ACTION_DONE, true)
            })
            finish()
        }
        savedInstanceState?.getString(SAVED_SELL_ORDERS_KEY)?.let { saved ->
            val container = FormEncoder.parser().fromForm(saved, ListContainer::class.java, false, false)
            val items = container?.items?.mapNotNull {
                FormEncoder.parser().fromForm(it, SellOrder::class.java, false, false)
            } ?: emptyList()
            createAdapter().replaceItems(items)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved in the same form as the result, so onCreate can decode it with the same steps.
        outState.putString(SAVED_SELL_ORDERS_KEY, FormEncoder.toForm(ListContainer(createAdapter().itemsSnapshot.map { FormEncoder.toForm(it) })))
        super.onSaveInstanceState(outState)
    }
}
