/*
 * Lets the user pick sell orders from a selling tab and an optional auction tab, keeps the picks
 * in one list mirrored by a ladder view, and returns them to the caller as a ListContainer of
 * individually encoded SellOrder strings. Start-up runs onCreate, then fetchOrders, then
 * applyTabVisibility, which builds the pager and ladder exactly once and after that only swaps the
 * fragment list. The SellOrderSelectionCallback methods change selectedOrders and the ladder
 * together and redraw the tab counters. Results leave through the finish button, through the
 * ladder counter in single-select mode, or after a round trip to the detail screen opened with
 * request code 1.
 */
package com.netease.buff.discovery.publish.tool.ui.selector

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import com.netease.buff.databinding.ActivitySelectorSellingPickerBinding
import com.netease.buff.core.BaseFragment
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.model.ListContainer
import com.netease.buff.market.model.SellOrder
import ladder.LadderItem
import listener.ClickListener
import app.listing.router.SellingDetailNavigator
import com.netease.buff.R
import selling.LocalSellingType
import app.discovery.ui.SellOrderSelectionCallback
import app.discovery.ui.SellingPickerViewModel
import ui.dialog.FormEncoder
import extensions.clickWithDebounce
import extensions.getColorCompat
import utils.visibleIf
import app.userinfo.config.UserInfoConfigStore

class SelectorSellingPickerActivity : BuffActivity(),SellOrderSelectionCallback {
    /**
     * The !! throws if the "_arg" extra is missing or is not SellingDetailNavigator.Args, so the
     * activity crashes on first access without it.
     */
    private val args by lazy {
        (intent?.getSerializableExtra("_arg") as? SellingDetailNavigator.Args)!!
    }
    private lateinit var binding: ActivitySelectorSellingPickerBinding
    private val isMultiSelect by lazy {
        this.args.multiSelect
    }
    private val maxCount by lazy {
        this.args.maxCount
    }

    companion object {
        /**
         * Decoding has two levels: the outer string is a ListContainer whose items are each an
         * encoded SellOrder. A null input is decoded as an empty string, undecodable items are
         * dropped, and a failed outer decode yields an empty list.
         */
        fun parseSellOrders(initSelectorSellOrdersStr: String?): List<SellOrder> {
            val history = FormEncoder.decoder().decode(initSelectorSellOrdersStr.orEmpty(), ListContainer::class.java, false, false)
            return history?.items?.mapNotNull {
                FormEncoder.decoder().decode(it,SellOrder::class.java,false,false)
            } ?: emptyList()
        }
    }

    private val initOrdersStr by lazy {
        this.args.initSelectorSellOrdersStr
    }

    private val initOrders by lazy {
        parseSellOrders(initOrdersStr)
    }
    private var showAuctionTab: Boolean = false
    /**
     * Guards setupPagerAndLadder so the adapter, ladder view and listeners are attached only once,
     * even when applyTabVisibility runs again.
     */
    private var pagerInitialized: Boolean = false

    /**
     * An instance the fragment manager already holds under this tag is reused before a new
     * fragment is created.
     */
    private val sellFragment by lazy {
        (supportFragmentManager.findFragmentByTag("FRAGMENT_TAG_SELLING") as? SelectorSellingPickerFragment) ?:
        SelectorSellingPickerFragment.create()
    }

    private val auctionFragment: BaseFragment by lazy {
        (supportFragmentManager.findFragmentByTag("FRAGMENT_TAG_AUCTION") as? SelectorAuctionPickerFragment) ?:
        SelectorAuctionPickerFragment.newInstance()
    }

    private val ladderView by lazy {
        SelectorGoodsLadderView(this, null, 0, maxCount).apply { id = R.id.selector_goods_ladder }
    }

    private val viewModel by viewModels<SellingPickerViewModel>()

    /**
     * The selection that every callback, the ladder and each result read from. Every add or remove
     * must also update ladderView so the two stay aligned.
     */
    private val selectedOrders = mutableListOf<SellOrder>()
    /**
     * These are the last totals reported through onCountChanged. refreshCounts replays them to
     * redraw the tab labels.
     */
    var auctionCount =0
    var sellCount =0

    private val pagerAdapter by lazy {
        SellingPagerAdapter(supportFragmentManager)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySelectorSellingPickerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.loadingView.showLoading()
        fetchOrders(savedInstanceState)
        // Retry reuses the original savedInstanceState, so a restored selection still applies if
        // setup only happens on the retry.
        binding.loadingView.setOnRetryListener { fetchOrders(savedInstanceState) }
    }


    inner class SellingPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager, 0) {

        /**
         * Built when the lazy adapter is first touched in setupPagerAndLadder, after
         * showAuctionTab has been set.
         */
        private val fragments = buildFragments().toMutableList()

        fun setFragments(fragments: List<Fragment>) {
            this.fragments.clear()
            this.fragments.addAll(fragments)
            notifyDataSetChanged()
        }

        override fun getCount(): Int = fragments.size

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        /**
         * Returning POSITION_NONE for a fragment no longer in the list lets notifyDataSetChanged
         * in setFragments drop its page. Kept fragments report their current index.
         */
        override fun getItemPosition(obj: Any): Int {
            val index = fragments.indexOfFirst { it == obj }
            return if (index != -1) index else PagerAdapter.POSITION_NONE
        }
    }

    /**
     * Users without auction permission skip the view-model check and get only the selling tab. A
     * failed check shows the message on the loading view, whose retry calls back here.
     */
    private fun fetchOrders(savedInstanceState: Bundle?) {
        // 竞价权限判定
        if (!UserInfoConfigStore.isAuctionListingAllowedForUser()) {
            applyTabVisibility(savedInstanceState, false)
            return
        }
        viewModel.checkShowAuctionTab({ showTab ->
            applyTabVisibility(savedInstanceState, showTab)
        }, { message ->
            binding.loadingView.setFailed(message)
        })
    }

    /**
     * The auction fragment goes first, so with both tabs auction is page 0 and selling is page 1.
     */
    private fun buildFragments(): List<Fragment> = buildList {
            if (showAuctionTab) {
                add(auctionFragment)
            }
            add(sellFragment)
        }

    private fun setupPagerAndLadder(savedInstanceState: Bundle?) {
        if (pagerInitialized) return
        binding.viewPager.adapter = pagerAdapter
        // Two pages give a limit of 1, which keeps both alive. One page gives 0, which ViewPager
        // raises to its minimum of 1.
        binding.viewPager.offscreenPageLimit = pagerAdapter.count - 1
        pagerInitialized = true

        binding.headerTabs.setupWithPager(binding.viewPager, getColorCompat(R.color.tab_selected),
            getColorCompat(R.color.tab_unselected))

        // Posted so the idle-state callback (state 0) reaches the tabs after the pager has laid
        // out.
        binding.viewPager.post {
            binding.headerTabs.pageChangedListener.onPageScrollStateChanged(0)
        }

        binding.ladderContainer.addView(ladderView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        ladderView.setOnCounterClickListener(object : ClickListener() {
            override fun onViewClick(v: View) {
                // Multi-select opens the detail screen with the current selection under request
                // code 1, which onActivityResult handles. Single-select returns at once without
                // the done flag.
                if (isMultiSelect) {
                    SellingDetailNavigator.launchForResult(this@SelectorSellingPickerActivity, false, maxCount, selectedOrders, 1)
                } else {
                    this@SelectorSellingPickerActivity.setResult(RESULT_OK, Intent().apply {
                        putExtra(
                            "selling selector items",
                            FormEncoder.encode(ListContainer(selectedOrders.map {
                                FormEncoder.encode(it)
                            }))
                        )
                    })
                    this@SelectorSellingPickerActivity.finish()
                }
            }
        })

        // The initial orders load first. A saved selection below replaces them when the activity
        // is recreated.
        selectedOrders.addAll(initOrders)
        ladderView.setItems(initOrders.map { LadderItem.fromSellOrder(it) })
        binding.finishView.clickWithDebounce {
            this@SelectorSellingPickerActivity.setResult(RESULT_OK, Intent().apply {
                putExtra("selling selector items", FormEncoder.encode(ListContainer(selectedOrders.map {
                    FormEncoder.encode(it)
                })))
                // The done flag lets onActivityResult tell this finish apart from a plain
                // selection update.
                putExtra("selling selector action done", true)
            })
            this@SelectorSellingPickerActivity.finish()
        }

        if (savedInstanceState != null) {
            savedInstanceState.getString("SAVE_SELECTED_SELLING_OR_AUCTION")?.let {
                val orders = FormEncoder.decoder().decode(it, ListContainer::class.java, false, false)?.items?.mapNotNull {
                    FormEncoder.decoder().decode(it, SellOrder::class.java, false, false)
                } ?: emptyList()
                selectedOrders.clear()
                selectedOrders.addAll(orders)
                ladderView.setItems(orders.map { LadderItem.fromSellOrder(it) })
            }
        }
    }

    private fun applyTabVisibility(savedInstanceState: Bundle?, showTab: Boolean) {
        showAuctionTab = showTab
        binding.loadingView.hideLoading()
        binding.auctionTab.visibleIf(showTab)
        binding.headerTabs.visibleIf(showTab)
        // The first call builds everything. Later calls only rebuild the page list for the new
        // auction-tab state.
        if (!pagerInitialized) {
            setupPagerAndLadder(savedInstanceState)
        } else {
            pagerAdapter.setFragments(buildFragments())
        }
    }

    /**
     * Returns whether the change was applied. Example: with maxCount 3 and three orders selected,
     * selecting a fourth shows the limit toast and returns false. Deselecting skips both checks
     * and removes every entry with that uniqueId.
     */
    fun updateSelection(sellOrder: SellOrder, newState: Boolean): Boolean {
        // Orders whose goods are off the market can be neither selected nor deselected.
        if (sellOrder.goods?.isOffShelf == true) {
            return false
        }
        if (newState) {
            if (selectedOrders.size >= maxCount) {
                toastShort(getString(R.string.selector_limit_reached))
                return false
            }
            if (selectedOrders.any { it.uniqueId == sellOrder.uniqueId }) {
                toastShort(getString(R.string.selector_already_selected))
                return false
            }
            // The ladder receives the same index at which the order went into selectedOrders.
            val insertIndex = insertSellOrder(sellOrder)
            ladderView.addItem(LadderItem.fromSellOrder(sellOrder), insertIndex)
        } else {
            selectedOrders.removeAll { it.uniqueId == sellOrder.uniqueId }
            ladderView.removeItem(sellOrder.uniqueId)
        }

        refreshCounts()

        return true
    }

    /**
     * Returns the insert position only when an auction order lands before an existing one;
     * otherwise it returns null. SELL and null types append. Any other type is not added to
     * selectedOrders at all. Example: [A1, S1, S2] plus A2 gives firstIndex 1, so the list becomes
     * [A1, A2, S1, S2] and the method returns 1.
     */
    fun insertSellOrder(sellOrder: SellOrder): Int? {
        val insertType = when (sellOrder.sellingType) {
            LocalSellingType.SELL -> 1
            LocalSellingType.AUCTION -> 2
            null -> -1
            else -> 0
        }

        when (insertType) {
            -1, 1 -> {
                selectedOrders.add(sellOrder)
            }
            2 -> {
                // 竞价订单插在第一个非竞价订单之前
                val firstIndex = selectedOrders.indexOfFirst { it.sellingType != LocalSellingType.AUCTION }
                if (firstIndex != -1) {
                    selectedOrders.add(firstIndex, sellOrder)
                    return firstIndex
                } else {
                    selectedOrders.add(sellOrder)
                }
            }
            else -> { }
        }
        return null
    }

    /**
     * Recomputes the selected part of each tab label from the stored totals. A tab whose total is
     * still 0 is not redrawn.
     */
    fun refreshCounts() {
        val sell = this.sellCount
        val auction = this.auctionCount
        if (sellCount > 0) {
            onCountChanged(sell,LocalSellingType.SELL)
        }
        if (auctionCount > 0) {
            onCountChanged(auction,LocalSellingType.AUCTION)
        }
    }

    override fun onCountChanged(
        totalCount: Int,
        selleOrderTypeForSellOrAuction: LocalSellingType?,
    ) {
        // Counts only selected orders of the given type. Example: two selected SELL orders and a
        // total of 10 give a selling label ending in "2/10".
        val selectCount = selectedOrders.count {
            it.sellingType == selleOrderTypeForSellOrAuction
        }
        when (selleOrderTypeForSellOrAuction) {
            LocalSellingType.SELL -> {
                sellCount = totalCount
                binding.sellingTab.text = "${getString(R.string.selector_tab_selling)} $selectCount/$sellCount"
            }
            LocalSellingType.AUCTION -> {
                auctionCount =totalCount
                binding.auctionTab.text = "${getString(R.string.selector_tab_auction)} $selectCount/$auctionCount"
            }
            else -> { }
        }
    }

    override fun isSelected(
        selleOrderId: String,
        selleOrderTypeForSellOrAuction: LocalSellingType?,
    ) : Boolean {
        // The type argument is ignored; orders match on uniqueId alone.
        return selectedOrders.any { it.uniqueId == selleOrderId }
    }

    override fun selectOrder(
        sellOrder: SellOrder,
        selleOrderTypeForSellOrAuction: LocalSellingType?,
        checked: Boolean
    ): Boolean {
        // The passed order is stamped with the tab's type before selection, so insertSellOrder and
        // onCountChanged can place and count it.
        sellOrder.sellingType = selleOrderTypeForSellOrAuction
        return updateSelection(sellOrder, checked)
    }

    // 单选感觉都是 item 选择了就直接回上一页
    // 多选就是从已有的点击进来，点了完成回到上一页
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1) {
            if (resultCode != RESULT_OK || data == null) {
                return
            }
            // When the detail screen finished with the done flag, its data is passed unchanged to
            // this activity's caller.
            if (isMultiSelect && data.getBooleanExtra("selling selector action done", false)) {
                this@SelectorSellingPickerActivity.setResult(RESULT_OK, data)
                this@SelectorSellingPickerActivity.finish()
            } else {
                // Otherwise the returned list replaces the whole selection. The ladder, labels and
                // adapter are then refreshed to match it.
                val orders = FormEncoder.decoder().decode(data.getStringExtra("selling selector items").orEmpty(), ListContainer::class.java, false, false)?.items?.mapNotNull {
                    FormEncoder.decoder().decode(it, SellOrder::class.java, false, false)
                } ?: emptyList()
                selectedOrders.apply {
                    clear()
                    addAll(orders)
                }
                ladderView.setItems(orders.map { LadderItem.fromSellOrder(it) })
                refreshCounts()
                pagerAdapter.notifyDataSetChanged()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves only after setup, because the selection is loaded during setup and restored from
        // this key there.
        if (pagerInitialized) {
            outState.putString("SAVE_SELECTED_SELLING_OR_AUCTION", FormEncoder.encode(ListContainer(selectedOrders.map {
                FormEncoder.encode(it)
            })))
        }
        super.onSaveInstanceState(outState)
    }


}
