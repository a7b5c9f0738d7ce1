/*
 * Shows the user's buy or rent order history as one paged list in the purchases pager and, after
 * the bought history first loads, offers to send the trade offers that are still waiting.
 * performRequest picks the request from the tab argument, and parseResponse turns the page into
 * rows while recording cancel times in the companion map that every instance shares. Once the
 * bought history loads, onLoaded fetches the waiting bill orders, and onWaitSendOffersLoaded
 * passes them to promptForTradeOffersCreation. That method groups the orders by steam account,
 * previews each group concurrently and builds a dialog whose buttons start the pay flow. All
 * settings come from the fragment arguments, under the one-letter keys that newInstance writes.
 */
package com.netease.buff.market.activity.purchases

import android.view.ViewGroup
import app.paging.SelectionPolicy
import auction.history.viewholder.BuyHistoryItemViewHolder
import android.os.SystemClock
import app.endpoints.OkResult
import com.netease.buff.market.network.response.OrderHistoryResponse
import orders.BuyHistoryItem
import com.netease.buff.R
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.model.config.SteamConfig
import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.model.BillOrderState
import com.netease.buff.market.network.response.WaitSendOffersBillOrderResponse
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthWithHeaderView
import requests.OrderHistoryRequest
import extensions.runAsync
import app.listing.router.OrderDetailNavigator as TradeConfirmer
import counts.OrderCountStore
import ui.dialog.DialogBuilderHelper
import kotlinx.coroutines.awaitAll
import listener.TradeOfferListener
import orders.OrderHistoryItem
import order.OrderType
import pay.PayHelper
import pay.PayLauncher
import pay.PayRequest
import app.pay.TradePage
import payflow.PayFlow
import payflow.PayStep
import preview.TradeOfferPreview
import app.market.request.BatchOrderDetailRequest
import app.market.request.P2PSendOfferPreviewRequest
import app.market.request.BillOrderHistoryRequest
import app.market.request.BillOrderHistoryRefreshRequest
import app.market.request.BillOrderHistoryRequest2
import auction.history.viewholder.RetrievalsOrderType
import res.Strings
import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import http.NameValuePair
import steam.SteamAccounts
import kotlin.math.max

class BuyHistoryFragment : ListFragment() {

    override val titleTextResId: Int = R.string.title_my_purchases

    /** A page of the purchases screen's pager, under that screen's own toolbar. */
    override val inPager: Boolean = true

    override val emptyTextResId: Int = R.string.history_empty

    override val endedTextResId: Int = R.string.str_history_ended

    /**
     * Reads the lazy pageSize, so the order-count check runs on first access and the size stays
     * fixed for this fragment's life.
     */
    override val basePageSize: Int get() = pageSize

    /**
     * Whether the next load of the orders waiting for offers asks the user to send them: once,
     * after the bought history first loads.
     */
    private var shouldPromptForTradeOffers: Boolean = true

    /**
     * Read from argument "m" on every access; a missing value, or one that is not a Mode, falls
     * back to BUY.
     */
    private val mode: PurchaseHistory.Query.Mode
        get() = requireArguments().getSerializable("m") as? PurchaseHistory.Query.Mode ?: PurchaseHistory.Query.Mode.BUY

    /** A row opens its order's detail as the side of this list. */
    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): BuyHistoryItemViewHolder {
        // Each mode gives both the row's trade type and the detail screen's mode; BUY rows use the
        // SELL trade type.
        val (tradeType, detailMode) = when (mode) {
            PurchaseHistory.Query.Mode.BUY -> Options.TradeType.SELL to TradeConfirmer.Mode.BUY
            PurchaseHistory.Query.Mode.RENT_IN -> Options.TradeType.RENT_IN to TradeConfirmer.Mode.RENT_IN
            PurchaseHistory.Query.Mode.RENT_OUT -> Options.TradeType.RENT_OUT to TradeConfirmer.Mode.RENT_OUT
        }
        return BuyHistoryItemViewHolder(GoodsItemFullWidthWithHeaderView(parent.context), tradeType) { item ->
            val order = item.order
            // Manual-confirm orders open their detail in manual confirm mode; all others let the
            // detail screen auto-detect.
            val confirmMode = if (order.isManualConfirm) TradeConfirmer.ConfirmMode.MANUAL_CONFIRM else TradeConfirmer.ConfirmMode.AUTO_DETECT
            TradeConfirmer.open(this, order.id, order.appId, mode = detailMode, confirmMode = confirmMode)
        }
    }

    /**
     * The rows of a loaded page, each order with its batch; each goods' order may be cancelled
     * from when the server's cancel countdown ends.
     */
    override fun parseResponse(result: OkResult<*>): Pair<*, *> {
        val page = result.data as OrderHistoryResponse
        // The countdown is relative to the response, so adding it to elapsedRealtime gives a
        // deadline that wall-clock changes cannot shift: a countdown of 30000 at elapsedRealtime
        // 1000000 stores 1030000.
        val now = SystemClock.elapsedRealtime()
        // Orders with a null countdown leave any earlier entry for their goods id as it was; a
        // later page with the same goods id overwrites it.
        page.data.items.forEach { order -> order.cancelCountdownMillis?.let { cancelAvailableAt[order.goodsId] = now + it } }
        val (info, orders) = page.toPair()
        // The batch is looked up by batchOrderId in the page's batchOrderInfos map and is null
        // when the order has no batch id or the map lacks it.
        return info to orders.map { order -> BuyHistoryItem(order, order.batchOrderId?.let { page.data.batchOrderInfos[it] }) }
    }

    override fun onLoaded() {
        // The base class finishes its own load handling before the prompt check runs.
        super.onLoaded()
        val tab = requireArguments().getSerializable("t") as? PurchasesActivity.Tab
        // Only the BUY mode on the HISTORY tab prompts, and only while the flag is set; the flag
        // is cleared only when the waiting orders arrive in onWaitSendOffersLoaded.
        if (shouldPromptForTradeOffers && mode == PurchaseHistory.Query.Mode.BUY && tab == PurchasesActivity.Tab.HISTORY) {
            launchOnUI {
                // The game comes from argument "g", or from gameId when that argument is null.
                WaitSendOffersRequest(requireArguments().getString("g") ?: gameId).execute(waitSendOffersBillOrdersCallback, onWaitSendOffersLoaded)
            }
        }
    }

    /** The bought P2P orders of [game] whose trade offers wait to be sent. */
    private class WaitSendOffersRequest(game: String) :
        ApiRequest<WaitSendOffersBillOrderResponse>(Method.GET, ApiEndpoints.buyOrderWaitSendOffers(), arrayOf(NameValuePair("game", game)))

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): Any? {
        val args = requireArguments()
        /**
         * Re-read from the arguments, with the same BUY fallback as the mode property.
         */
        val mode = args.getSerializable("m") as? PurchaseHistory.Query.Mode ?: PurchaseHistory.Query.Mode.BUY
        /**
         * An empty id argument becomes null.
         */
        val id = args.getString("p")?.takeIf { it.isNotEmpty() }
        /**
         * The app id is looked up only when a game argument was given; otherwise it stays null.
         */
        val appId = args.getString("g")?.let { app.game.GameConfig.findAppIdByGameId(it) }
        val game = args.getString("g") ?: PersistentConfig.currentGame
        /**
         * A missing tab, or the HISTORY tab, falls to the order history request, where a blank
         * search becomes null.
         */
        return when (args.getSerializable("t") as? PurchasesActivity.Tab) {
            PurchasesActivity.Tab.RETRIEVAL -> BillOrderHistoryRequest2(game, startPage, pageSize, RetrievalsOrderType.PURCHASE).execute()
            PurchasesActivity.Tab.PENDING -> BillOrderHistoryRequest(game, startPage, pageSize, null).execute()
            PurchasesActivity.Tab.ONGOING -> BillOrderHistoryRefreshRequest(game, startPage, pageSize, null).execute()
            else -> OrderHistoryRequest(startPage, pageSize, id = id, appId = appId, mode = mode, search = args.getString("s")?.takeIf { it.isNotBlank() }).execute()
        }
    }

    /** Shows the bill orders [items] of the batch purchase [parent] under it. */
    private fun showChildBillOrders(parent: OrderHistoryItem, items: List<BillOrder>) {
        parent.children = items
        // The whole list is redrawn because only the parent item is known here, not its position.
        adapter.notifyDataSetChanged()
    }

    // A larger page is used once the pending order count reaches the configured threshold.
    private val pageSize: Int by lazy {
        // Takes the highest pending count over all games; an empty map gives null and keeps the
        // default of 20.
        val maxPendingCount = OrderCountStore.current().countsByGame.values.maxOrNull()
        var size = 20
        if (maxPendingCount != null) {
            if (maxPendingCount >= PersistentConfig.remoteConfig.market.buyHistory.largePageThreshold) {
                // With a threshold of 50 and a highest count of 60, a configured size of 100 is
                // used, but a configured size of 10 is raised to 20.
                size = max(20, PersistentConfig.remoteConfig.market.buyHistory.largePageSize)
            }
        }
        size
    }

    /**
     * Captured on first use, so a later change of the current game does not reach this fragment.
     */
    private val gameId: String by lazy { PersistentConfig.currentGame }

    /**
     * Replaced wholesale by each waiting-orders response.
     */
    private val waitSendOffersBillOrders = ArrayList<BillOrder>()

    private val waitSendOffersBillOrdersCallback: (MessageResult<WaitSendOffersBillOrderResponse>) -> Unit = {}

    private val onWaitSendOffersLoaded: (WaitSendOffersBillOrderResponse) -> Unit = { response ->
        val newBillOrders = response.data.items
        waitSendOffersBillOrders.clear()
        waitSendOffersBillOrders.addAll(newBillOrders)
        if (shouldPromptForTradeOffers) {
            if (newBillOrders.isNotEmpty()) {
                // Every waiting order is offered under the game of the first one, and the prompt
                // counts as user-facing rather than auto-triggered.
                promptForTradeOffersCreation(newBillOrders[0].game, newBillOrders, false)
            }
            // Cleared even when no orders wait, so onLoaded never fetches them again for this
            // fragment.
            shouldPromptForTradeOffers = false
        }
    }

    private fun fetchChildBillOrder(batchId: String, parent: OrderHistoryItem) {
        launchOnUI {
            // Uses the current game rather than the "g" argument; a failure shows its message as a
            // long toast, and a success fills in the parent's children.
            BatchOrderDetailRequest(batchId, PersistentConfig.currentGame).call(
                onFailure = { toastLong(it.message) },
                onSuccess = { resp -> showChildBillOrders(parent, resp.data.items) }
            )
        }
    }

    /**
     * When sourceOrder is given, the "later" button becomes one that opens that order's detail.
     */
    private fun promptForTradeOffersCreation(game: String, billOrders: List<BillOrder>, autoTriggered: Boolean, sourceOrder: BillOrder? = null) {
        launchOnUI {
            // Finishing, an order update and an order failure all reload the list; cancel, dismiss
            // and sent-offer events change nothing here.
            val listener = object : TradeOfferListener {
                private fun reloadList() {
                    reload()
                }

                override fun onFinished() {
                    reloadList()
                }

                override fun onCancelled() {}

                override fun onOfferSent(sellOrderId: String, billOrderId: String) {}

                override fun onDismissed() {}

                override fun onOrderUpdated(id: String) {
                    reloadList()
                }

                override fun onOrderFailed(id: String) {
                    reloadList()
                }
            }

            // One request per steam account the orders belong to.
            val requests = billOrders
                .filter { !it.buyerSteamId.isNullOrEmpty() }
                .groupBy { it.buyerSteamId!! }
                .map { (steamId, orders) ->
                    val request = PayRequest(
                        source = TradePage.BUY_HISTORY_LIST,
                        game = game,
                        billOrderIds = orders.map { it.id },
                        assetIds = emptyList(),
                        remark = null,
                        listenerHandle = listener.bind(buffActivity),
                        forceRefresh = false,
                        steamId = steamId
                    )
                    // Orders with a null or empty buyer steam id were dropped above and get no
                    // request.
                    request.originBillOrderId = sourceOrder?.id
                    request.autoTriggered = autoTriggered
                    request.isBatch = true
                    // This flag is computed over all the passed orders, not just this account's
                    // group.
                    request.hasOrdersInOtherStates = billOrders.any { it.state !in BillOrderState.awaitingOfferStates() }
                    request
                }

            // One preview call runs per account at once, and awaitAll waits for them all; with no
            // accounts it yields an empty list.
            val results = requests.map { request ->
                runAsync {
                    P2PSendOfferPreviewRequest(request.billOrderIds, true, game, OrderType.SELL, request.steamId).awaitResult()
                }
            }.awaitAll()

            // Results keep the order of requests, so the index pairs each preview with its own
            // request.
            val previews = requests.mapIndexed { index, request ->
                TradeOfferPreview(buffActivity, request, results[index])
            }
            // If any one group needs the seller to send, the whole dialog switches to asking the
            // seller.
            val sellerMustSend = previews.any { it.sellerMustSend }
            // Every group must allow a seller request, which is also true when there are no
            // groups.
            val canRequestSeller = previews.all { it.canRequestSeller }

            val builder = DialogBuilderHelper.builder(buffActivity)
                .setMessage(getString(if (sellerMustSend) Strings.requestSellerSummary else Strings.sendOffersSummary, previews.sumOf { it.itemCount }))
                .setPositiveButton(if (sellerMustSend) Strings.requestSeller else Strings.sendOffers) { _, _ ->
                    previews.forEach { preview ->
                        val request = preview.request
                        // When the buyer sends, a saved cookie leads to cookie auth with
                        // SET_COOKIE as the next step; otherwise the user first logs in to Steam.
                        if (!sellerMustSend) {
                            if (SteamConfig.isCookieSaved(request.steamId)) {
                                request.session?.reset()
                                request.nextStep = PayStep.SET_COOKIE
                                PayFlow.start(PayLauncher.of(buffActivity), PayStep.CHECK_COOKIE_AUTH, request)
                            } else {
                                PayHelper.loginSteam(buffActivity, request)
                            }
                        } else {
                            request.session?.reset()
                            // Each request's session is reset before its pay flow starts at the
                            // seller-request prompt.
                            PayFlow.start(PayLauncher.of(buffActivity), PayStep.BUYER_REQUESTS_SELLER_FOR_OFFER_PROMPT, request)
                        }
                    }
                }

            // When seller requests are allowed, the negative button asks the seller and the
            // neutral button carries "later" or "view trade"; otherwise the negative button
            // carries it.
            val dialog = if (canRequestSeller) {
                builder.setNegativeButton(Strings.requestSeller) { _, _ ->
                    DialogBuilderHelper.builder(buffActivity)
                        .setTitle(PayHelper.choose(Strings.requestSellerTitle, Strings.requestSellerTitleAlt, TradePage.BUY_HISTORY_LIST))
                        .setMessageRes(PayHelper.choose(Strings.requestSellerMessage, Strings.requestSellerMessageAlt, TradePage.BUY_HISTORY_LIST))
                        .setPositiveButton(Strings.confirm) { _, _ ->
                            previews.map { it.request }.forEach { request ->
                                request.session?.reset()
                                // The trade url is read from the saved steam account matching this
                                // request's steam id.
                                val tradeUrl = SteamAccounts.find(request.steamId)?.tradeUrl
                                // Without a saved trade url the seller request first asks for one.
                                val step = if (!tradeUrl.isNullOrBlank()) {
                                    PayStep.BUYER_REQUESTS_SELLER_FOR_OFFER
                                } else {
                                    PayStep.BUYER_REQUESTS_SELLER_FOR_OFFER_PROMPT_FOR_TRADE_URL
                                }
                                // Each request gets its own pay flow from the step chosen above.
                                PayFlow.start(PayLauncher.of(buffActivity), step, request)
                            }
                        }
                        .setNegativeButton(Strings.cancel) { _, _ -> }
                        .setCancelable(false)
                        .show()
                }
                if (sourceOrder == null) {
                    // Without a source order this button has no listener.
                    builder.setNeutralButton(Strings.later, null)
                } else {
                    // Opens the source order's detail, using the same confirm-mode rule as a row
                    // click.
                    builder.setNeutralButton(Strings.viewTrade) { _, _ ->
                        TradeConfirmer.open(
                            this@BuyHistoryFragment,
                            sourceOrder.id,
                            sourceOrder.appId,
                            confirmMode = if (sourceOrder.isManualConfirm) TradeConfirmer.ConfirmMode.MANUAL_CONFIRM else TradeConfirmer.ConfirmMode.AUTO_DETECT
                        )
                    }
                }
            } else {
                if (sourceOrder == null) {
                    builder.setNegativeButton(Strings.later, null)
                } else {
                    builder.setNegativeButton(Strings.viewTrade) { _, _ ->
                        TradeConfirmer.open(
                            this@BuyHistoryFragment,
                            sourceOrder.id,
                            sourceOrder.appId,
                            confirmMode = if (sourceOrder.isManualConfirm) TradeConfirmer.ConfirmMode.MANUAL_CONFIRM else TradeConfirmer.ConfirmMode.AUTO_DETECT
                        )
                    }
                }
            }
            // Shown only after every preview has arrived.
            dialog.show()
        }
    }

    /** What the list shows. */
    class Options {
        /** The kind of trade a row stands for. */
        enum class TradeType {
            SELL, RENT_IN, RENT_IN_TO_RETURN, RENT_OUT
        }
    }

    companion object {
        /**
         * The elapsedRealtime from which each goods id's purchase may be cancelled; a goods id
         * missing here may not be cancelled yet.
         */
        val cancelAvailableAt = java.util.concurrent.ConcurrentHashMap<String, Long>()

        /** The list of [tab] in [mode], in [game] (null: the current one), narrowed by [search] and [id]. */
        fun newInstance(mode: PurchaseHistory.Query.Mode, tab: PurchasesActivity.Tab, game: String?, search: String, id: String): BuyHistoryFragment =
            BuyHistoryFragment().apply {
                // These keys are read back by mode, onLoaded and performRequest; a null game is
                // stored as null, and readers then fall back to the current game.
                arguments = android.os.Bundle().apply {
                    putSerializable("m", mode)
                    putSerializable("t", tab)
                    putString("g", game)
                    putString("s", search)
                    putString("p", id)
                }
            }
    }
}
