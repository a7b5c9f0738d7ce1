/*
 * Routes item listing and order price changes to the screens that carry them out, with all paths
 * ending in launchListing. Each entry point works out the game, the selling mode and a preview
 * request, and launchListing runs that request on IO. It checks fast auction eligibility, loads
 * fee-discount coupons unless a single order is handled, builds the items and gives them coupons.
 * It then chooses a screen. The screens receive only empty intent arguments, so launchListing must
 * store listingCreationData or sellingData on this object before it starts the activity.
 */
package app.listing.router

import app.account.AccountManager
import android.content.ComponentName
import android.content.Intent
import auction.AuctionGuide
import com.netease.buff.core.CoreSettings
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.model.bargains.BargainingGoods
import com.netease.buff.market.network.request.ListingPreviewRequestAssetInfo
import com.netease.buff.market.network.request.ListingPreviewRequestSellOrderInfo
import com.netease.buff.market.network.response.SellingPreviewResponse
import com.netease.buff.userCenter.model.Coupon
import com.netease.buff.userCenter.network.response.CouponsResponse
import com.netease.ps.sparrow.activity.ActivityLaunchable
import config.FastAuctionState
import com.netease.buff.core.PersistentConfig
import kotlinx.coroutines.coroutineScope
import app.sell2.ListingAsset
import app.sell2.ListingCreationData
import app.sell2.ListingGoods
import app.sell2.ListingItem
import app.sell2.ListingPrice
import app.sell2.ListingPreviewStatus
import app.sell2.SellingData
import app.sell2.SellingGoods
import app.sell2.SellingItem
import app.endpoints.OkResult
import prefs.getBooleanForGame
import app.market.request.AssetPreviewRequest
import app.market.request.SellOrderPreviewRequest
import app.market.request.SellingPreviewRequest
import prompt.showIfNeeded
import com.netease.buff.R
import sell.ListingSource
import order.OrderMode as SellingMode
import app.userCenter.request.CouponsRequest
import support.BillOrderType
import util.launchAsync
import util.showToast
import extensions.withIO

/**
 * Holds process-wide mutable state, the two handover fields, so a second launch overwrites the
 * data of an earlier one.
 */
object ListingCreationRouter {

    /**
     * Five page kinds; launchListing uses the derived flags below to choose coupons, item
     * filtering, steam ids and the target screen.
     */
    enum class ListingType {
        LISTING_SELL,
        CHANGE_PRICE_SELL,
        CHANGE_PRICE_RENT,
        LISTING_RENT,
        LISTING_FAST_AUCTION;

        /**
         * True for both CHANGE_PRICE entries; launchListing then keeps coupons already attached to
         * the orders and marks SellingData as a price change.
         */
        val isChangePrice: Boolean
            get() = this == CHANGE_PRICE_SELL || this == CHANGE_PRICE_RENT

        /**
         * Same set as isChangePrice; for those kinds ListingPrice takes the steam id from each
         * item's sell order instead of the caller's steamId.
         */
        val usesOrderSteamId: Boolean
            get() = this == CHANGE_PRICE_SELL || this == CHANGE_PRICE_RENT

        /**
         * True only for LISTING_FAST_AUCTION; it enables the sellable-and-priced check, excludes
         * the new listing page and routes to TortaNorRouter.
         */
        val isTortaNor: Boolean
            get() = this == LISTING_FAST_AUCTION

        /** The sell side: new listings and price changes of sell orders (not rent). */
        fun isSell(): Boolean = this == LISTING_SELL || this == CHANGE_PRICE_SELL

        /** A new listing going on sale or for rent (not a price change, not an auction). */
        val isOn: Boolean
            get() = this == LISTING_SELL || this == LISTING_RENT

        /** The confirm page shows the value and profit summary for new listings only. */
        fun showsSummary(): Boolean = isOn

        /** The sell pages: a new listing on sale or the price change of sell orders (see [isSell]). */
        val isSellMode: Boolean
            get() = isSell()

        /** The rent pages: a new rent listing or the price change of rent orders. */
        val isRentMode: Boolean
            get() = this == LISTING_RENT || this == CHANGE_PRICE_RENT
    }

    // Data handed over to the listing and selling screens.
    var listingCreationData: ListingCreationData? = null
    /**
     * Set by launchListing before the older selling, package, single-order or fast auction screens
     * start; nothing in this object resets it to null.
     */
    var sellingData: SellingData? = null

    /** The data the listing screen opens with, as it takes it (see [listingCreationData]). */
    fun takeArguments(): ListingCreationData? = listingCreationData

    /** Sets (or, with null, clears) [listingCreationData]. */
    fun setArguments(data: ListingCreationData?) {
        // takeArguments reads this same field and leaves it in place.
        listingCreationData = data
    }

    /** Puts the [result] of a listing screen into its result [intent]. */
    fun putResult(intent: android.content.Intent, result: com.netease.buff.market.model.sell.ListingResultInfo) {
        intent.putExtra(RESULT_KEY, result)
    }

    /** The result a listing screen put into [intent]; empty when it holds none. */
    fun parseResult(intent: android.content.Intent): com.netease.buff.market.model.sell.ListingResultInfo =
        @Suppress("DEPRECATION")
        (intent.getSerializableExtra(RESULT_KEY) as? com.netease.buff.market.model.sell.ListingResultInfo)
            ?: com.netease.buff.market.model.sell.ListingResultInfo()

    /**
     * The single extra key shared by putResult and parseResult; both must use it or results read
     * back as an empty ListingResultInfo.
     */
    private const val RESULT_KEY = "listing_result"

        /**
         * Requests one page, page 1 with up to 500 entries, of the game's unused fee-discount
         * coupons, optionally narrowed to a sell order or asset, on the IO dispatcher. A failure
         * comes back as a MessageResult for the caller to handle; launchListing aborts the whole
         * launch on it.
         */
        suspend fun getMyFeeDiscountCoupons(
        game: String,
        sellOrderId: String? = null,
        assetId: String? = null,
    ): ValidatedResult<CouponsResponse> {
        var pageNum = 1
        val result = withIO {
            CouponsRequest(
                pageNum = pageNum,
                pageSize = 500,
                game = game,
                state = CouponsRequest.State.UNUSED.value,
                type = BillOrderType.FEE_DISCOUNT.value,
                sellOrderId = sellOrderId,
                assetId = assetId,
            ).call()
        }
        return result
    }

    /**
     * Lists [assets] as the item page's sell button does. With [brasaVia] they go to fast supply,
     * sold at once to the highest buy orders: its confirm page opens for the Steam account
     * [product] ([brasavia.BrasaViaNavigator.confirm]); otherwise the listing page opens for them in
     * [mode] as [listingMode] lists them. [backToSelf]: the page returns to the item page when
     * done; [brasaViaListingSellOrder] is the sell order the item is listed under, none for an item
     * of the inventory.
     */
    @Suppress("UNUSED_PARAMETER")
    suspend fun createListing(
        launchable: ActivityLaunchable,
        requestCode: Int?,
        assets: List<ListingPreviewRequestAssetInfo>,
        mode: SellingMode,
        onFailure: suspend (String) -> Unit,
        onFinally: suspend () -> Unit,
        brasaVia: Boolean,
        backToSelf: Boolean,
        brasaViaListingSellOrder: SellOrder?,
        listingMode: ListingType,
        product: String?,
    ) {
        // Takes the game of the first asset; a missing or empty game falls back to
        // PersistentConfig.currentGame, as does an empty asset list.
        val game = assets.firstOrNull()?.game?.ifEmpty { null } ?: PersistentConfig.currentGame
        if (brasaVia) {
            // A null product is passed on as an empty string.
            brasavia.BrasaViaNavigator.confirm(launchable, requestCode, game, product.orEmpty(), assets, onFailure, onFinally)
        } else {
            // Everything else is handled as an inventory listing that is not melnoTec, with
            // product passed on as the steam id.
            launchCreateListing(launchable, requestCode, game, mode, assets, onFailure, onFinally, ListingSource.INVENTORY, false, listingMode, product)
        }
    }

    /**
     * New listings of assets: the preview request covers the assets in the given mode and page
     * type, and the launch has no single order, no sell order id and no extra.
     */
    suspend fun launchCreateListing(
        launchable: ActivityLaunchable,
        requestCode: Int?,
        game: String,
        mode: SellingMode,
        assets: List<ListingPreviewRequestAssetInfo>,
        onFailure: suspend (String) -> Unit,
        onFinally: suspend () -> Unit,
        source: ListingSource,
        melnoTec: Boolean,
        type: ListingType,
        steamId: String?,
    ) {
        launchListing(
            launchable, requestCode, game, mode,
            {
                // The lambda only runs later, inside withIO in launchListing.
                AssetPreviewRequest(assets, game, mode, isBrasaVia = melnoTec, pageMode = type, steamId = steamId).call()
            },
            onFailure, onFinally, source, false, null, melnoTec, null,
            type = type, steamId = steamId,
        )
    }

    /**
     * Opens the price change of a shelf's [orders] as [mode] for the Steam account [steamID].
     * [fold] tells the orders came folded: a folded order then stands for its whole group (see
     * [ListingPreviewRequestSellOrderInfo.fromSellOrder]). [onFinally] runs once the screen
     * opened, [onFailure] with the message when it could not.
     */
    @Suppress("UNUSED_PARAMETER")
    suspend fun changePrice(
        launchable: ActivityLaunchable,
        requestCode: Int?,
        orders: List<SellOrder>,
        onFinally: suspend () -> Unit,
        onFailure: suspend (String) -> Unit,
        fold: Boolean,
        mode: ListingType,
        steamID: String?,
    ) {
        // Always uses the multi-order preview with melnoTec off, with mode passed on as the
        // ListingType.
        launchChangePricesForSellOrders(launchable, requestCode, orders, onFailure, onFinally, singleOrder = false, melnoTec = false, type = mode, steamId = steamID)
    }

    /**
     * Game and selling mode come from the first order. If the list is empty, or its mode value
     * matches no SellingMode, the call returns without calling onFailure or onFinally.
     */
    suspend fun launchChangePricesForSellOrders(
        launchable: ActivityLaunchable,
        requestCode: Int?,
        orders: List<SellOrder>,
        onFailure: suspend (String) -> Unit,
        onFinally: suspend () -> Unit,
        singleOrder: Boolean,
        melnoTec: Boolean,
        type: ListingType,
        steamId: String?,
    ): Unit = coroutineScope {
        val game = orders.firstOrNull()?.game ?: return@coroutineScope
        // Matches the order's mode value against SellingMode values; for example, a value no entry
        // has ends the call here.
        val mode = orders.firstOrNull()?.mode?.let { m -> SellingMode.values().firstOrNull { it.value == m } } ?: return@coroutineScope
        launchChangePricesForListingPreviewRequestSellOrderInfos(
            launchable, game, mode, requestCode,
            ListingPreviewRequestSellOrderInfo.fromSellOrders(orders),
            onFailure, onFinally, singleOrder, melnoTec, type, steamId,
        )
    }

    /**
     * A null game or mode returns with no callback. infos must not be empty, because first()
     * throws on an empty list, and its first sellOrderId is handed on as sellOrderId.
     */
    suspend fun launchChangePricesForListingPreviewRequestSellOrderInfos(
        launchable: ActivityLaunchable,
        game: String?,
        mode: SellingMode?,
        requestCode: Int?,
        infos: List<ListingPreviewRequestSellOrderInfo>,
        onFailure: suspend (String) -> Unit,
        onFinally: suspend () -> Unit,
        singleOrder: Boolean,
        melnoTec: Boolean,
        type: ListingType,
        steamId: String?,
    ): Unit = coroutineScope {
        val checkedGame = game ?: return@coroutineScope
        val checkedMode = mode ?: return@coroutineScope
        launchChangePrices(
            launchable, requestCode, checkedGame, checkedMode, infos, onFailure, onFinally,
            singleOrder, infos.first().sellOrderId, melnoTec,
            type = type, steamId = steamId,
        )
    }

    /**
     * Price change of one order from a bargain chat: always CHANGE_PRICE_SELL, with the steam id
     * taken from the order and extra forwarded into the screen data.
     */
    suspend fun launchChangePricesForBargainChat(
        launchable: ActivityLaunchable,
        requestCode: Int?,
        order: SellOrder,
        onFailure: suspend (String) -> Unit,
        onFinally: suspend () -> Unit,
        singleOrder: Boolean,
        melnoTec: Boolean,
        extra: String?,
    ): Unit = coroutineScope {
        val game = order.game
        // An unknown mode value ends the call silently, without callbacks.
        val mode = SellingMode.values().firstOrNull { it.value == order.mode } ?: return@coroutineScope
        val infos = listOf(ListingPreviewRequestSellOrderInfo.fromSellOrder(order))
        launchChangePrices(
            launchable, requestCode, game, mode, infos, onFailure, onFinally,
            singleOrder, order.id, melnoTec, extra,
            ListingType.CHANGE_PRICE_SELL, order.userSteamid,
        )
    }

    /**
     * Price change for bargaining goods: the first entry sets the game, mode and steam id, and
     * bargainEnabled is on. singleOrder stays false, so coupons are fetched and all goods go into
     * one multi-order preview.
     */
    suspend fun launchChangePricesForBargain(
        launchable: ActivityLaunchable,
        requestCode: Int?,
        goods: List<BargainingGoods>,
        onFailure: suspend (String) -> Unit,
        onFinally: suspend () -> Unit,
    ): Unit = coroutineScope {
        val game = goods.firstOrNull()?.game ?: return@coroutineScope
        val modeValue = goods.firstOrNull()?.mode ?: return@coroutineScope
        val mode = SellingMode.values().firstOrNull { it.value == modeValue } ?: return@coroutineScope
        val infos = goods.map { ListingPreviewRequestSellOrderInfo.fromBargainingGoods(it) }
        launchChangePrices(
            launchable, requestCode, game, mode, infos, onFailure, onFinally,
            type = ListingType.CHANGE_PRICE_SELL, steamId = goods.firstOrNull()?.userSteamId, bargainEnabled = true,
        )
    }

    /**
     * Shared tail of the price-change entries: it chooses the preview request and marks the source
     * as STORE.
     */
    private suspend fun launchChangePrices(
        launchable: ActivityLaunchable,
        requestCode: Int?,
        game: String,
        mode: SellingMode,
        orders: List<ListingPreviewRequestSellOrderInfo>,
        onFailure: suspend (String) -> Unit,
        onFinally: suspend () -> Unit,
        singleOrder: Boolean = false,
        sellOrderId: String? = null,
        melnoTec: Boolean = false,
        extra: String? = null,
        type: ListingType,
        steamId: String?,
        bargainEnabled: Boolean = false,
    ): Unit = coroutineScope {
        launchListing(
            launchable, requestCode, game, mode,
            {
                // A single order previews only the first order's id, and any further entries are
                // ignored; otherwise all orders are previewed together.
                if (singleOrder) {
                    SellingPreviewRequest(orders.first().sellOrderId, game).call()
                } else {
                    SellOrderPreviewRequest(orders, game).call()
                }
            },
            onFailure, onFinally, ListingSource.STORE, singleOrder, sellOrderId, melnoTec, extra,
            type = type, steamId = steamId,
            bargainEnabled = bargainEnabled,
        )
    }

    private suspend fun launchListing(
        launchable: ActivityLaunchable,
        requestCode: Int?,
        game: String,
        mode: SellingMode,
        request: suspend () -> ValidatedResult<SellingPreviewResponse>,
        onFailure: suspend (String) -> Unit,
        onFinally: suspend () -> Unit,
        source: ListingSource,
        singleOrder: Boolean,
        sellOrderId: String?,
        melnoTec: Boolean,
        extra: String?,
        bargainEnabled: Boolean = false,
        descriptionEnabled: Boolean = false,
        type: ListingType,
        steamId: String?,
    ): Unit = coroutineScope {
        // Runs the supplied preview request on IO. On a MessageResult, onFailure gets the message
        // and the call stops before onFinally.
        val data = when (val result = withIO { request() }) {
            is OkResult -> result.data.data
            is MessageResult -> {
                onFailure(result.message)
                return@coroutineScope
            }
        }

        // Fast auction needs every item to be sellable and priced, so one item with a null price
        // blocks the whole batch, for example one of three.
        if (type.isTortaNor && !data.sellingItems.all { it.isSellable && it.price != null }) {
            // onFailure is called with an empty message before the guide shows; onFinally does not
            // run on this path.
            if (FastAuctionState.current.isGuideRequired()) {
                onFailure("")
                AuctionGuide.show(launchable.launchableContext)
                return@coroutineScope
            }
            // Otherwise the unavailability text is reported, and again onFinally does not run.
            onFailure(launchable.launchableContext.getString(R.string.fast_auction_unavailable))
            return@coroutineScope
        }

        // A single order skips the coupon request entirely and offers no coupons.
        val feeDiscountCoupons: List<Coupon> = if (singleOrder) {
            emptyList()
        } else {
            // The async request is awaited at once, so it does not overlap other work here; a
            // coupon failure aborts the launch.
            val couponsDeferred = launchAsync { getMyFeeDiscountCoupons(game) }
            when (val couponsResult = couponsDeferred.await()) {
                is MessageResult -> {
                    onFailure(couponsResult.message)
                    return@coroutineScope
                }
                is OkResult -> couponsResult.data.data.items
            }
        }

        val previewInfos = data.sellingItems
        // Coupons already applied to the existing orders stay selectable.
        val usedCouponIds: MutableList<String> = if (type.isChangePrice) {
            // Collects the coupon ids already applied to the orders being repriced, so those
            // coupons pass the filter below whatever their state.
            previewInfos.mapNotNull { it.sellOrder?.getFeeDiscountCouponInfo()?.couponId }.toMutableList()
        } else {
            ArrayList()
        }
        // Keeps coupons whose state is UNUSED, plus coupons already on these orders.
        val availableCoupons = feeDiscountCoupons.filter {
            it.state == Coupon.UseState.UNUSED.value || usedCouponIds.contains(it.id)
        }.toMutableList()

        // Opens the listing or selling screen with the prepared items.
        val onContinue = {
            if (!singleOrder && !melnoTec && !type.isTortaNor && (if (type.isChangePrice) {
                    // The new page is chosen per game from a stored flag; a null flag counts as
                    // off. singleOrder, melnoTec and fast auction never use it.
                    PersistentConfig.Keys.newChangePricePage().getBooleanForGame(game) == true
                } else {
                    PersistentConfig.Keys.newListingPage().getBooleanForGame(game) == true
                })
            ) {
                val items = ArrayList<ListingItem>()
                // Rent keeps only rentable previews. The fast auction branch cannot be reached
                // here, because the condition above excludes isTortaNor.
                val infos = when (type) {
                    ListingType.LISTING_SELL, ListingType.CHANGE_PRICE_SELL, ListingType.CHANGE_PRICE_RENT -> previewInfos
                    ListingType.LISTING_RENT -> previewInfos.filter { it.isRentable }
                    ListingType.LISTING_FAST_AUCTION -> throw IllegalStateException("this branch should've been filtered")
                }
                // Builds one ListingItem per kept preview, passing the first order's sellOrderId
                // to every item's goods.
                items.addAll(infos.map { info ->
                    ListingItem.create(
                        ListingGoods.from(info, sellOrderId),
                        ListingAsset.from(info),
                        ListingPrice.from(
                            info, type, game,
                            if (type.usesOrderSteamId) info.sellOrder?.userSteamid else steamId,
                        ),
                        type,
                        ListingPreviewStatus.from(info, type),
                    )
                })

                // Assign each applicable coupon to the first matching item that has none yet.
                val appliedCoupons = ArrayList<Coupon>()
                // Greedy assignment: each available coupon goes to the first item without a coupon
                // whose goods id and game match. With two coupons for the same goods and one such
                // item, only the first coupon is applied. A null available counts as unavailable.
                for (coupon in availableCoupons) {
                    if (coupon.available == true) {
                        val item = items.firstOrNull {
                            it.sellPricing().feeDiscountCouponId().isNullOrBlank() &&
                                it.orderInfo().goods().goods()?.id == coupon.info?.goodsId &&
                                it.orderInfo().asset().game() == game
                        }
                        if (item != null) {
                            item.sellPricing().setFeeDiscountCouponId(coupon.id)
                            appliedCoupons.add(coupon)
                        }
                    }
                }

                // A rent listing with no rentable items shows a toast, opens nothing and leaves
                // listingCreationData unchanged.
                if (items.isEmpty() && type == ListingType.LISTING_RENT) {
                    launchable.launchableContext.showToast(R.string.listing_rent_unavailable)
                } else {
                    // Appends the newly applied coupon ids to those already attached to the
                    // orders.
                    appliedCoupons.mapTo(usedCouponIds) { it.id }
                    // True when the rentable filter dropped at least one preview.
                    val isPartiallyRentable = type == ListingType.LISTING_RENT && previewInfos.any { !it.isRentable }
                    // Must be assigned before the activity starts, because the intent carries only
                    // CoreSettings.EmptyArgs.
                    listingCreationData = ListingCreationData(
                        items, game, mode, data.needConfirm, data.noticeText, availableCoupons, usedCouponIds,
                        source, data.tipText, extra, bargainEnabled, descriptionEnabled, data.promptTextConfig,
                        type, isPartiallyRentable,
                    )
                    val context = launchable.launchableContext
                    val intent = Intent()
                    // The activity is addressed by a class-name string, so renaming it is not
                    // caught at compile time and breaks this launch.
                    intent.component = ComponentName(context, "com.netease.buff.listing.creation.ui.ListingActivity")
                    intent.putExtra("_arg", CoreSettings.EmptyArgs)
                    launchable.startLaunchableActivity(intent, requestCode)
                }
            } else {
                // The older path keeps every preview, rent included, and uses the order's steam id
                // first, then the caller's.
                val items = previewInfos.map { info ->
                    SellingItem.create(
                        SellingGoods.from(info, sellOrderId, info.sellOrder?.userSteamid ?: steamId, type),
                        info.price,
                    )
                }

                // Same first-matching-item rule as above, applied to SellingItem.couponId.
                val appliedCoupons = ArrayList<Coupon>()
                for (coupon in availableCoupons) {
                    if (coupon.available == true) {
                        val item = items.firstOrNull {
                            it.couponId.isNullOrBlank() &&
                                it.goodsInfo.goods.id == coupon.info?.goodsId &&
                                it.goodsInfo.goods.game == game
                        }
                        if (item != null) {
                            item.couponId = coupon.id
                            appliedCoupons.add(coupon)
                        }
                    }
                }
                appliedCoupons.mapTo(usedCouponIds) { it.id }

                // Stored before any of the four launches below, and also when the single-order
                // case finds no steam id and opens nothing.
                sellingData = SellingData(
                    items, type.isChangePrice, game, mode, data.needConfirm, data.noticeText, availableCoupons,
                    usedCouponIds, source, data.tipText, extra, bargainEnabled, descriptionEnabled,
                    data.promptTextConfig,
                )

                // A single order opens the Steam trade flow for the caller's steam id, or else the
                // current Steam account's. When neither exists, nothing opens.
                if (singleOrder) {
                    val targetSteamId = steamId ?: AccountManager.currentSteamAccount()?.steamId
                    if (!targetSteamId.isNullOrEmpty()) {
                        SteamTradeRouter.launch(launchable, targetSteamId, requestCode)
                    }
                } else if (type.isTortaNor) {
                    TortaNorRouter.launch(launchable, requestCode)
                } else if (melnoTec) {
                    val context = launchable.launchableContext
                    val intent = Intent()
                    intent.component = ComponentName(context, "com.netease.buff.package_deal.ui.PackageSellingActivity")
                    intent.putExtra("_arg", CoreSettings.EmptyArgs)
                    launchable.startLaunchableActivity(intent, requestCode)
                } else {
                    // Otherwise the default selling activity opens, again relying on sellingData.
                    val context = launchable.launchableContext
                    val intent = Intent()
                    intent.component = ComponentName(context, "com.netease.buff.listing.creation.ui.SellingActivity")
                    intent.putExtra("_arg", CoreSettings.EmptyArgs)
                    launchable.startLaunchableActivity(intent, requestCode)
                }
            }
        }

        // Shows the prompt first when configured; otherwise continues right away.
        if (!data.promptTextConfig.showIfNeeded(launchable.launchableContext!!, { onContinue() }, onCancel = {})) {
            // When no prompt is shown, the screen opens at once. When one is shown, onContinue
            // runs from its confirm callback, and cancelling does nothing.
            onContinue()
        }
        // Runs right after the prompt appears or the screen starts, without waiting for the
        // prompt's answer. The early returns above skip it.
        onFinally()
    }
}
