/*
 * Shows the signed-in user's pending buy orders for one game as a paged list, with a search bar,
 * filters and a price sort toggle. performRequest builds each page request from the game, the
 * adapter's search text and filters, and the search bar's Steam id. parseResponse copies the
 * response's pending totals into the header decorator before the base class parses the items. Each
 * row is drawn by BuyOrderViewHolder, which reports a successful cancel back through
 * OrderCancelListener so the fragment can drop the row and lower the totals. Refresh and
 * game-switch listeners are added in onPostInitialize and removed in onDestroyView, and both
 * trigger reloads.
 */
package com.netease.buff.buyOrder.ui

import account.AccountGate
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.R
import com.netease.buff.buyOrder.view.BuyOrderGoodsItemFullWidthWithHeaderView
import com.netease.buff.buyOrder.view.BuyOrderSearchBar
import com.netease.buff.buyOrder.view.GoodsItemFullWidthBuyingView
import base.BaseActivity as CoreActivity
import com.netease.buff.core.BuffActivity
import app.game.GameConfig
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.activity.list.ListFragment.ListStyle
import com.netease.buff.core.model.config.PromptTextConfig
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.market.model.BuyOrder
import com.netease.buff.market.network.response.MarketGoodsBuyOrdersResponse
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.model.GameFilters
import com.netease.buff.market.search.model.SteamAccountSearchItem
import com.netease.buff.market.search.searchView.SearchListener
import com.netease.buff.market.search.searchView.SearchView
import com.netease.buff.market.search.searchView.SortToggleHelper
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import com.netease.ps.sparrow.activity.ActivityLaunchable
import delegates.viewProperties
import gameswitch.GameSwitchManager
import paging.ListHolder
import app.paging.SelectionPolicy
import app.endpoints.OkResult
import orderaction.BuyOrderCanceler
import price.PriceFormatter
import app.prompt.showPrompt
import refresh.RefreshManager
import request.PendingBuyOrdersRequest
import app.listing.router.BuyOrderRouter
import settings.UserSettings
import status.BuyOrderStatus
import extensions.appendSpan
import extensions.color
import extensions.dimen
import util.dpToPx
import util.getString
import utils.launchOnUi
import extensions.resString
import util.toCoreActivity
import util.toPriceLong
import util.toWidthPx
import util.updateLayoutMargins
import java.util.Locale

class BuyOrdersPendingFragment : ListFragment() {

    /**
     * Callback from a row to the fragment, fired only from the cancel's success path with the id
     * of the canceled order.
     */
    interface OrderCancelListener {
        fun onOrderCanceled(orderId: String)
    }

    /**
     * Binds one BuyOrder to a header-plus-goods row: cancel button, change-price button, and a row
     * click that opens the order detail.
     */
    class BuyOrderViewHolder(private val launchable: ActivityLaunchable, private val view: BuyOrderGoodsItemFullWidthWithHeaderView, private val contract: OrderCancelListener) : RecyclerView.ViewHolder(view), ListHolder<BuyOrder> {

        /**
         * Set on every render; the click lambdas read it when clicked, so they act on the order
         * bound at that moment, not the one bound when they were created.
         */
        private lateinit var item: BuyOrder

        private val onCancel: () -> Unit = {
            cancelOrder(item)
        }

        private val onChangePrice: () -> Unit = {
            BuyOrderRouter.startBuyOrder(launchable, item.goodsId, item.game, item.specificTags, mode = BuyOrderRouter.Mode.CHANGE_PRICE, order = item)
        }

        private val actionClickListener by lazy {
            View.OnClickListener { onActionClick(it) }
        }

        /**
         * Uppercased labels of both buttons; init uses them only to measure a shared button width.
         */
        val statusNames by lazy {
            listOf<String>(getString(R.string.buy_order_cancel), getString(R.string.buy_order_change_price)).map { it.uppercase(Locale.getDefault()) }
        }

        /**
         * Widest measured label plus horizontal padding across both buttons, computed once in init
         * and applied to both buttons on every bind so they match.
         */
        private var maxPriceWidth = 0

        init {
            // Both action buttons get a width that fits the widest label
            for (button in listOf(view.assetView.actionButton, view.assetView.actionLightButton)) {
                val paint = button.paint
                val horizontalPadding = button.paddingLeft + button.paddingRight
                for (name in statusNames) {
                    // Example: a label measuring 60 after toWidthPx on a button padded 12 and 12
                    // gives 84; the largest result over both labels and both buttons wins.
                    val width = paint.measureText(name).toWidthPx() + horizontalPadding
                    maxPriceWidth = Math.max(maxPriceWidth, width)
                }
            }
            // The main action button is the change-price action; the light button is set up as
            // cancel on each render.
            view.assetView.setAction(getString(R.string.buy_order_change_price), onChangePrice)
            view.assetView.prepareLightButton()
            view.assetView.nameView.apply {
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
            }
        }

        private val dimenPadding = view.dimen(R.dimen.buy_order_info_padding)

        /**
         * Quarter-size span for the blank line between the price line and the highest-price line,
         * giving a smaller gap than a full line.
         */
        val smallSizeSpan by lazy { RelativeSizeSpan(0.25f) }

        /**
         * The predicate is true only while this holder still shows the order being canceled, and
         * onSuccess reports the captured order's id, not whatever item holds by then.
         */
        private fun cancelOrder(order: BuyOrder) {
            val context = itemView.context
            // Throws if the row's context does not resolve to a core activity.
            val activity = context.toCoreActivity()!!
            BuyOrderCanceler.cancel(activity, item, view.assetView.actionLightButton, { item.id == order.id }, { msg ->
                CoreActivity.toast(itemView.context, msg, Toast.LENGTH_LONG)
            }, itemView.context, onSuccess = { contract.onOrderCanceled(order.id) })
        }

        /**
         * Row click opens the detail of the currently bound order; the argument 1 is passed as is.
         */
        private fun onActionClick(view: View) {
            BuyOrderRouter.startBuyOrderDetail(launchable, item.id, item.game, 1)
        }

        /**
         * Reassigning layoutParams to itself makes the width change take effect; clipping is
         * turned off and a 5 dp top margin is added before the cancel action is attached.
         */
        fun GoodsItemFullWidthBuyingView.setupActionLightButton() {
            val actionLightButton = actionLightButton
            view.clipToPadding = false
            view.clipChildren = false
            val resources = actionLightButton.resources
            actionLightButton.updateLayoutMargins(top = resources.dpToPx(5))
            actionLightButton.layoutParams.width = maxPriceWidth
            actionLightButton.layoutParams = actionLightButton.layoutParams
            GoodsItemFullWidthView.setupActionButton(actionLightButton, actionLightButton.resString(R.string.buy_order_cancel), onCancel)
        }

        override fun render(dataPosition: Int, item: BuyOrder) {
            this.item = item
            view.setHeader(item.headerInfo)
            view.assetView.apply {
                setIcon(item.iconUrl, item.appId)
                setTags(item.appId, item.goods?.tags, null)
                setName(item.goods?.name.orEmpty())
                // Description text: price label and formatted price, a line break, a small-size
                // blank line, then an optional highest-price line.
                val builder = SpannableStringBuilder()
                builder.appendSpan(resString(R.string.buy_order_price_label))
                builder.appendSpan(" ")
                builder.appendSpan(PriceFormatter.format(item.price.toPriceLong(), color = color(R.color.buy_order_price)))
                builder.appendSpan("\n")
                builder.appendSpan("\n", smallSizeSpan)

                // A missing or zero highest price adds no line. Prices are compared after
                // toPriceLong: with own price 12.50 and highest 12.50 the own-highest text is
                // shown; with highest 13.00 the label and formatted 13.00 are shown.
                val anotherHighestBuyPrice = item.highestPrice?.toPriceLong() ?: 0L
                if (anotherHighestBuyPrice != 0L) {
                    if (anotherHighestBuyPrice == item.price.toPriceLong()) {
                        builder.appendSpan(resString(R.string.buy_order_highest_price_own))
                    } else {
                        builder.appendSpan(resString(R.string.buy_order_highest_price_label))
                        builder.appendSpan(" ")
                        builder.appendSpan(PriceFormatter.format(anotherHighestBuyPrice))
                    }
                }
                setDescription(builder, padding = dimenPadding)

                // Filled over total quantity, e.g. 2 of 5 shows "2 / 5".
                setCount("${item.doneNum} / ${item.num}", lines = 1, anchorView = binding.quantityContainer)
                actionButton.apply {
                    // Width is reapplied on every bind, so recycled views keep the shared width.
                    layoutParams.width = maxPriceWidth
                    layoutParams = layoutParams
                }
                setupActionLightButton()
                setSpecificTags(item.specificTags)
                // Reset runs after setupActionLightButton on every bind, so a recycled row does
                // not keep the light button's state from the order it showed before.
                actionLightButton.reset()
            }
            view.setOnClickListener(actionClickListener)
        }

    }

    companion object {
        /**
         * The game id is passed under key "g" and read back lazily by the game getter.
         */
        fun newInstance(game: String) = BuyOrdersPendingFragment().apply {
            arguments = Bundle().apply { putString("g", game) }
        }
    }

    /**
     * Filled from the "g" argument on first read; a missing argument throws. A game switch
     * overwrites it with the current game.
     */
    private var game = ""
        get() {
            if (field.isEmpty()) {
                field = arguments?.getString("g")!!
            }
            return field
        }

    /**
     * Reloads only while the fragment is not shown, saving the first visible position so onLoaded
     * can scroll back there after the forced reload.
     */
    private val refreshTask by lazy {
        object : RefreshManager.Listener() {
            override fun onRefresh() {
                if (!shown) {
                    pendingScrollPosition = (viewList.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    reload(true)
                }
            }
        }
    }

    /**
     * Draws the list header from pendingCount and pendingAmount, which parseResponse sets and
     * onOrderCanceled lowers.
     */
    private val itemDecorator: BuyOrderPendingHeaderDecorator by viewProperties { BuyOrderPendingHeaderDecorator(coreActivity, gridsMarginTop) }

    /**
     * Takes the new current game before reloading, so the forced request uses that game.
     */
    private val gameSwitchListener = object : GameSwitchManager.Listener {
        override fun onGameSwitched() {
            game = GameConfig.currentGame.id
            reload(true)
        }
    }

    /**
     * Set by the background refresh and consumed once in onLoaded.
     */
    private var pendingScrollPosition: Int? = null

    private val coreActivity: BuffActivity get() = buffActivity

    override val multiPage: Boolean = true

    override val hasSearchBar: Boolean = true

    override val titleTextResId: Int get() = R.string.buy_orders_pending_title

    override val emptyTextResId = R.string.buy_orders_pending_empty

    override val endedTextResId = R.string.buy_orders_pending_ended

    override val endedFilteredTextResId = R.string.buy_orders_pending_ended_filtered

    /**
     * Up to 100 orders are requested per page.
     */
    override val basePageSize = 100

    override val style = ListStyle.LIST

    override val monitorCurrencyChanges: Boolean = true

    override val inPager = true

    override val hasToolbar = false

    override val listDividerMargin: Int? = 0

    /**
     * Both listeners are removed before the base view teardown, matching their registration in
     * onPostInitialize.
     */
    override fun onDestroyView() {
        RefreshManager.unregister(refreshTask)
        GameSwitchManager.removeListener(gameSwitchListener)
        super.onDestroyView()
    }

    override fun onLoaded() {
        super.onLoaded()
        pendingScrollPosition?.let {
            // Clamps the saved position to the loaded data: with 25 items a saved 40 becomes 24,
            // and a negative position, such as -1 when nothing was visible, becomes 0.
            val position = if (it >= adapter.dataSize) {
                adapter.dataSize - 1
            } else if (it < 0) {
                0
            } else {
                it
            }
            ((viewList.layoutManager) as LinearLayoutManager).scrollToPosition(position)
            pendingScrollPosition = null
        }
    }

    /**
     * Listeners and the header decorator are added once the list exists, then the offline check
     * runs and the search bar loads.
     */
    override fun onPostInitialize() {
        super.onPostInitialize()
        RefreshManager.register(refreshTask, RefreshManager.Page.BUY_ORDER)
        GameSwitchManager.addListener(gameSwitchListener)
        viewList.addItemDecoration(itemDecorator)
        updateBuyOrderStatus()
        searchBar.load()
    }

    override fun onReload() {
        super.onReload()
        updateBuyOrderStatus()
    }

    override fun onShown() {
        super.onShown()
        searchBar.refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Replaces whatever the base class placed in the container with this fragment's own search
        // bar.
        viewSearchBarContainer.removeAllViews()
        viewSearchBarContainer.addView(searchBar, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        searchBar.refresh()
    }

    private val searchListener = object : SearchListener(this) {
        // Filters and text go into the adapter before reload because performRequest reads them
        // from there; the sort toggle is synced to the same filters.
        override fun onSearch(text: String, filters: Map<String, String>) {
            adapter.updateFilters(filters)
            adapter.updateSearchText(text)
            priceToggleHelper.syncFilters(filters)
            reload()
        }

        override fun onSteamAccountChanged(steamAccount: SteamAccountSearchItem) {
            super.onSteamAccountChanged(steamAccount)
            reload()
        }

        // Secondary selections from the search view pick the price sort option.
        override fun onSecondaryItemSelected(index: Int) {
            priceToggleHelper.select(index)
        }
    }

    /**
     * Filter options are looked up for the pending buy order page of the current game.
     */
    override fun initSearchBar() {
        val category = GameFilters.ListingPage.BUY_ORDER_PENDING
        val filterCategory = FilterHelper.findFilterWrappersByPage(category, game)
        searchBar.bind(
            coreActivity,
            searchListener,
            filterCategory,
            priceToggleHelper.sortOptions()
        )
    }

    /**
     * Built from the search bar's search view, so it depends on searchBar.
     */
    private val priceToggleHelper: SortToggleHelper by viewProperties {
        SortToggleHelper.create(coreActivity, searchBar.searchView, SearchView.SideIcon.SECONDARY)
    }

    private val searchBar: BuyOrderSearchBar by viewProperties {
        BuyOrderSearchBar(requireContext())
    }

    /**
     * Lowers the header totals by the unfilled part of the canceled order: num 5, doneNum 2 and
     * price 10 subtract 3 from the count and 30 from the amount (in toPriceLong units). Then the
     * row is removed, and the empty state appears if none remain.
     */
    private val orderCancelListener = object : OrderCancelListener {
        override fun onOrderCanceled(orderId: String) {
            adapter.items.filterIsInstance<BuyOrder>().find { it.id == orderId }?.let {
                itemDecorator.pendingCount -= it.num - it.doneNum
                itemDecorator.pendingAmount -= it.price.toPriceLong() * (it.num - it.doneNum)
            }
            adapter.removeItem(orderId)
            if (adapter.isEmpty) {
                showEmpty()
            }
        }
    }

    /**
     * The cast requires every result here to be a MarketGoodsBuyOrdersResponse; the totals come
     * from the whole response page, not only the loaded rows.
     */
    override fun parseResponse(result: OkResult<*>): Pair<*, *> {
        val page = (result.data as MarketGoodsBuyOrdersResponse).page
        itemDecorator.pendingCount = page.pendingCount
        itemDecorator.pendingAmount = page.pendingAmount.toPriceLong()
        return super.parseResponse(result)
    }

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): Any {
        return PendingBuyOrdersRequest(game, adapter.searchText, adapter.filters, startPage, pageSize, searchBar.steamId).call()
    }

    /**
     * Every row gets the same cancel listener and uses this fragment to launch screens.
     */
    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): BuyOrderViewHolder {
        return BuyOrderViewHolder(this, BuyOrderGoodsItemFullWidthWithHeaderView(coreActivity), orderCancelListener)
    }

    /**
     * After buy order settings load, reads the stored status; a missing or unrecognised value
     * counts as online. Only when offline and the account is active does a background request for
     * one pending order run, and only a positive total shows the prompt. Request failures are
     * ignored.
     */
    fun updateBuyOrderStatus() {
        BuyOrdersSettingActivity.loadSettings(coreActivity, { msg ->
            coreActivity.toastShort(msg)
        }) {
            val value = UserSettings.buyOrderStatus()
            // Maps the stored value back to an enum entry by its value field; no match gives null.
            val status = if (value != null) BuyOrderStatus.values().firstOrNull { it.value == value } else null
            val isOffline = when (status) {
                BuyOrderStatus.OFFLINE -> true
                BuyOrderStatus.ONLINE, null -> false
            }
            if (isOffline && AccountGate.isActive()) {
                launchOnWorkers {
                    // A single pending order is enough to tell whether any exist
                    PendingBuyOrdersRequest(game, page = 1, pageSize = 1).call(onFailure = {}, onSuccess = { response ->
                        if (response.page.totalCount > 0) {
                            // The prompt must be built and shown on the UI thread because the
                            // request callback runs from the worker launch.
                            launchOnUi {
                                val title = getString(R.string.buy_order_offline_prompt_title)
                                val buttonText = getString(R.string.buy_order_offline_prompt_button)
                                val content = getString(R.string.buy_order_offline_prompt_content)
                                val config = PromptTextConfig(
                                    id = "buy_order_offline_prompt",
                                    title = title,
                                    message = content,
                                    buttonEntry = buttonText,
                                    ignoredAction = PromptTextConfig.ButtonType.CANCEL.value,
                                    coolDownSeconds = 21600,
                                    entry = Entry(Entry.Type.BUY_ORDER_SETTINGS.value)
                                )
                                // Confirming runs the account check first and opens buy order
                                // settings only when it succeeds; the prompt's cool-down is 21600
                                // seconds, which is six hours.
                                config.showPrompt(coreActivity, onConfirm = {
                                    AccountGate.runChecked(coreActivity, onSuccess = {
                                        BuyOrderRouter.startBuyOrderSettings(coreActivity)
                                    })
                                })
                            }
                        }
                    })
                }
            }
        }
    }

}
