/*
 * Shows picked goods passed in as an encoded intent extra, lets the user remove or reorder them,
 * and returns the edited list as an encoded result. A tap on the empty slot either starts the
 * goods picker with request code 1 or, when this screen was opened by the picker, returns at once.
 * The picker's answer comes back through onActivityResult. The intent, the result and the saved
 * state all use the same encoding, so the list survives recreation.
 */
package com.netease.buff.discovery.publish.tool.ui.selector

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import app.discovery.ui.SelectedGoodsViewHolder
import app.discovery.ui.SellOrderAdapter
import app.ui2.ViewPool
import com.netease.buff.core.model.ListContainer
import com.netease.buff.discovery.publish.tool.model.SelectedGoodsItem
import com.netease.buff.market.view.goodsList.AssetView
import com.netease.buff.widget.view.EditableAssetView
import com.netease.ps.sparrow.activity.ActivityLaunchable
import extensions.onClick
import ui.dialog.FormEncoder

/**
 * The goods picked so far, one slot each, to reorder (drag) or remove; an empty slot adds more and
 * "done" hands the list back. Answers "goods selector items" (each item JSON, wrapped in a
 * [ListContainer]) and, on "done", "goods selector action done".
 */
class SelectorGoodsDetailActivity : SelectorListFragment<SelectedGoodsItem, SelectedGoodsViewHolder>() {

    companion object {
        private const val KEY_IS_SELECT = "s"
        private const val KEY_MAX_COUNT = "m"
        private const val KEY_SELECTED_ITEMS = "g"

        private const val GOODS_SELECTOR_ITEMS_KEY = "goods selector items"
        private const val GOODS_SELECTOR_ACTION_DONE = "goods selector action done"
        private const val SAVED_GOODS_KEY = "goods"

        /**
         * The encoding has two layers: each item is encoded to a string, then the list of strings
         * is wrapped in a ListContainer and encoded again. decode undoes both layers. Null or
         * undecodable outer data becomes an empty list, and any item whose inner string fails to
         * decode is dropped, so three entries with one bad one yield two.
         */
        private fun encode(items: List<SelectedGoodsItem>): String = FormEncoder.encode(ListContainer(items.map { FormEncoder.encode(it) }))

        private fun decode(data: String?): List<SelectedGoodsItem> = FormEncoder.decode(data.orEmpty(), ListContainer::class.java)
            ?.items?.mapNotNull { FormEncoder.decode(it, SelectedGoodsItem::class.java) } ?: emptyList()

        /**
         * Opens the picked [selectedItems]. With [isSelect] an empty slot opens the goods picker;
         * without it (opened by the picker) an empty slot returns to the picker.
         */
        fun launch(fragment: ActivityLaunchable, isSelect: Boolean, maxCount: Int, selectedItems: List<SelectedGoodsItem>, requestCode: Int) {
            fragment.startLaunchableActivity(Intent(fragment.launchableContext, SelectorGoodsDetailActivity::class.java).apply {
                putExtra(KEY_IS_SELECT, isSelect)
                putExtra(KEY_MAX_COUNT, maxCount)
                putExtra(KEY_SELECTED_ITEMS, encode(selectedItems))
            }, requestCode)
        }
    }

    private val isSelect by lazy { intent.getBooleanExtra(KEY_IS_SELECT, false) }

    /**
     * Nine slots when the extra is missing.
     */
    private val maxCount by lazy { intent.getIntExtra(KEY_MAX_COUNT, 9) }

    /**
     * Lazy, so the adapter, which reads maxCount when it is built, is only made once the intent is
     * available.
     */
    private val adapter by lazy { GoodsAdapter() }

    override fun createAdapter(): SellOrderAdapter<SelectedGoodsItem, SelectedGoodsViewHolder> = adapter

    /**
     * The current list is always included; the done flag is only added when true, and readers
     * treat its absence as false.
     */
    private fun result(done: Boolean) = Intent().apply {
        putExtra(GOODS_SELECTOR_ITEMS_KEY, encode(adapter.itemsSnapshot))
        if (done) {
            putExtra(GOODS_SELECTOR_ACTION_DONE, true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getListView().clipChildren = false
        getListView().clipToPadding = false
        // The launch list is loaded first; a saved list, read further down, then replaces it, so
        // edits made before recreation win.
        adapter.replaceItems(decode(intent.getStringExtra(KEY_SELECTED_ITEMS)))
        getDoneButton().onClick {
            setResult(Activity.RESULT_OK, result(done = true))
            finish()
        }
        savedInstanceState?.getString(SAVED_GOODS_KEY)?.let { adapter.replaceItems(decode(it)) }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the picker launched with request code 1 counts; a cancel or a missing intent leaves
        // the list as it is.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            // The picker finished with "done": its result is this screen's result too.
            if (data.getBooleanExtra(GOODS_SELECTOR_ACTION_DONE, false)) {
                setResult(Activity.RESULT_OK, data)
                finish()
            } else {
                // The picker returned without done: take its list and stay on this screen.
                adapter.replaceItems(decode(data.getStringExtra(GOODS_SELECTOR_ITEMS_KEY)))
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved with the same two-layer encoding that onCreate decodes.
        outState.putString(SAVED_GOODS_KEY, encode(adapter.itemsSnapshot))
        super.onSaveInstanceState(outState)
    }

    /** The slots: one per picked goods, then an empty one while fewer than [maxCount] are picked. */
    private inner class GoodsAdapter : SellOrderAdapter<SelectedGoodsItem, SelectedGoodsViewHolder>(this, maxCount, { setTitleText(it) }) {

        private val viewPool = ViewPool.create(this@SelectorGoodsDetailActivity)

        override fun onBindViewHolder(holder: SelectedGoodsViewHolder, position: Int) {
            // Positions past the last picked item bind null.
            holder.bind(items.getOrNull(position))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectedGoodsViewHolder {
            val view = EditableAssetView(parent.context)
            view.assetView = viewPool.acquire() as AssetView
            return SelectedGoodsViewHolder(view, onRemoved = { removeItem(it) }, onLaunchPicker = {
                if (isSelect) {
                    // Hands the picker the current list; its answer arrives in onActivityResult
                    // under request code 1.
                    SelectorGoodsPickerActivity.launch(this@SelectorGoodsDetailActivity, false, maxCount, itemsSnapshot, 1)
                } else {
                    // Opened by the picker: return the current list without the done flag and
                    // close.
                    setResult(Activity.RESULT_OK, result(done = false))
                    finish()
                }
            })
        }
    }
}
