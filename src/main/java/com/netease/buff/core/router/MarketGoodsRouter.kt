/*
 * Builds and starts the market goods screen, addressing it by class name and passing a
 * MarketGoodsActivityArg under ARG_KEY. launch races a goods-info fetch against a one-second timer
 * through a conflated channel, then calls launchActivity; launchFromGoods, launchFromMarketGoods,
 * openGoods and open also end in launchActivity. launchActivity prefetches the goods info, and in
 * some cases the first page of sell orders, before it starts the screen. The argument stores the
 * header and filters as JSON strings, which its getters decode on each access. requestId is shared
 * state, and it lets only the newest launch call open the page.
 */
package com.netease.buff.core.router

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.activity.market.util.MarketFilterItem
import com.netease.buff.market.activity.market.util.MarketFilterItemMapContainer
import com.netease.buff.market.model.Goods
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.model.MarketGoodsHeader
import com.netease.buff.market.network.response.MarketGoodsInfoResponse
import com.netease.ps.sparrow.activity.ActivityLaunchable
import com.squareup.moshi.JsonClass
import cw.Identifiable
import ui.dialog.FormEncoder as JsonConverter
import extensions.launchOnIo
import utils.launchOnUi
import utils.launchOnWorkers
import sv.offerSafely
import app.market.filter.MarketFilterManager as MarketFilterSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import app.market.request.MarketGoodsInfoRequest as GoodsInfoRequest
import app.market.request.MarketGoodsSellOrderRequest as GoodsListRequest
import com.netease.buff.core.network.OkResult as SuccessResult
import qe.AppSession
import order.RentType
import app.like.TagDisplayConfig as LanguageSettings
import java.io.Serializable
import java.util.UUID

object MarketGoodsRouter {

    /**
     * Extra key under which createIntent and launchActivity put the MarketGoodsActivityArg.
     */
    const val ARG_KEY = "_arg"

    /**
     * The screen is addressed by this class name string, and a ComponentName is built from it,
     * rather than from a class reference.
     */
    private const val className = "com.netease.buff.market_goods.ui.marketGoods.MarketGoodsActivity"

    /**
     * Id of the newest launch call, and empty until launch first runs. Each launch overwrites it,
     * so an older launch whose goods arrive late finds a different id and opens nothing.
     */
    private var requestId = ""

    /** The market goods screen, as the fragments of its tabs see it. */
    interface Host {
        /** The bar at the bottom of the screen (e.g. the publish button), or null. */
        val bottomView: View?

        /** Keeps the filters of the screen's tabs in step, or null. */
        fun getUnifyHelper(): MarketFilterSession?

        /** The bottom padding that keeps a tab's bottom bar above the screen's own. */
        fun getSelectionBarPadding(): Int

        /** Calls [listener] with the extra bottom offset each time the screen's bottom bar moves. */
        fun addOffsetListener(listener: (Int) -> Unit)
    }

    /**
     * Builds the intent without starting it. Unlike launchActivity it prefetches nothing, and the
     * mode is left at NORMAL.
     */
    fun createIntent(context: Context, goodsId: String, tab: MarketGoodsTab? = null, goods: MarketGoodsHeader? = null,
                     marketFilter: Map<String, MarketFilterItem>? = null): Intent {
        return Intent().apply {
            val arg = MarketGoodsActivityArg.create(goodsId, goods, tab, marketFilter = marketFilter)
            component = ComponentName(context, className)
            if (arg != null) {
                putExtra(ARG_KEY, arg)
            }
        }
    }

    /**
     * What the goods screen hands back when it was opened for a result: the bill order a renewal
     * or purchase made, if any (extra "_result").
     */
    data class Result(val billOrderId: String?, val type: ResultType? = null, val id: String? = null) : java.io.Serializable

    /** What happened to the sell order [Result.id] on the goods screen. */
    enum class ResultType {
        RENT_SUCCESS,
        SELL_ORDER_CANCELED_OR_HAS_BEN_PURCHASE,
        DATA_INCONSISTENT
    }

    /**
     * Renews the lease of the rent order [order]: the lessee picks how many more days (up to the
     * lease's term), then pays the renewal ([order.RentType.RENT_RENEW]) through the pay flow, at
     * the lease's price of a day. The pay flow answers on its own; [launcher] is not used.
     */
    @Suppress("UNUSED_PARAMETER")
    fun renewRentOrder(activity: android.app.Activity, order: com.netease.buff.market.model.BillOrder,
                       launcher: androidx.activity.result.ActivityResultLauncher<Intent>) {
        // Returns quietly, with no dialog, when the activity is not a BuffActivity.
        val host = activity as? com.netease.buff.core.BuffActivity ?: return
        // The choices run from 1 to rentInDay, and a null or sub-1 term counts as 1, so the list
        // is never empty. For example, rentInDay = 3 gives [1, 2, 3], and picking item 2 renews
        // for 3 days.
        val days = (1..(order.rentInDay ?: 1).coerceAtLeast(1)).toList()
        ui.dialog.DialogBuilderHelper.builder(host)
            .setTitle(com.netease.buff.R.string.rent_renew_days_title)
            .setItems(days.map { host.getString(com.netease.buff.R.string.rent_renew_days, it) }.toTypedArray()) { _, which ->
                val day = days[which]
                // The chosen count goes in both as rentalDays (a string) and as rentDelayDay. The
                // deposit is "0", and a null unit price also becomes "0".
                app.pay.PayUtils.launchRentPay(
                    host, order.game, order.goodsId, order.sellOrderId.orEmpty(), order.goods?.name.orEmpty(),
                    object : app.trade.contract.BuyContract {}, com.netease.ps.sly.candy.view.ProgressButton(host), order.goods,
                    app.pay.TradePage.RENT_IN_HISTORY, depositPrice = "0", rentUnitPrice = order.rentUnitPrice?.toString() ?: "0",
                    rentalDays = day.toString(), rentType = RentType.RENT_RENEW, rentOrderId = order.id, rentDelayDay = day,
                    renewSteamId = order.buyerSteamId
                )
            }
            .show()
    }

    fun launch(launchable: ActivityLaunchable, scope: CoroutineScope, goodsId: String, tab: MarketGoodsTab? = null, requestCode: Int? = null,
               marketFilter: Map<String, MarketFilterItem>? = null) {
        // The new random id is recorded before any work starts, so any later launch call
        // supersedes this one.
        val reqId = UUID.randomUUID().toString().also { requestId = it }
        // A CONFLATED channel keeps only its latest value and never blocks an offer. If both the
        // fetch and the timer offer before the receiver runs, the later value replaces the earlier
        // one.
        val channel = Channel<MarketGoods?>(Channel.CONFLATED)
        val fetchJob = scope.launchOnIo {
            GoodsInfoRequest(goodsId).fetch().apply {
                // A MessageResult sends null, so the page opens without a header. A result of any
                // other type offers nothing, and the timer then decides.
                when(this) {
                    is MessageResult -> channel.offerSafely(null)
                    is SuccessResult -> channel.offerSafely((data as MarketGoodsInfoResponse).goods)
                }
            }
        }
        // Gives up waiting for the goods info after one second.
        val delayJob = scope.launchOnUi {
            delay(1000L)
            channel.offerSafely(null)
        }
        scope.launchOnUi {
            // Suspends until the first value arrives, which is null after a failure or the
            // timeout. The fetch, the timer and the channel are then cancelled, so any late offer
            // goes nowhere.
            val goods = channel.receive()
            fetchJob.cancel()
            delayJob.cancel()
            channel.cancel()
            val header = goods?.let { MarketGoodsHeader[it] }
            // Only the most recent launch request opens the page.
            if (reqId == requestId) {
                // gameId is passed as null, so the sell-order prefetch in launchActivity never
                // runs from this path.
                launchActivity(launchable, goodsId, tab, gameId = null, initGoodsInfo = header, marketFilter = marketFilter, requestCode = requestCode)
            }
        }
    }

    fun launchActivity(launchable: ActivityLaunchable, goodsId: String, tab: MarketGoodsTab? = null, gameId: String?,
                       initGoodsInfo: MarketGoodsHeader?,
                       marketFilter: Map<String, MarketFilterItem>? = null,
                       mode: MarketGoodsMode = MarketGoodsMode.NORMAL,
                       requestCode: Int? = null) {
        // True when goodsId is not yet in the session's goodsIds collection.
        val removed = !AppSession.Account.data().goodsIds().contains(goodsId)

        // The goods info is prefetched on every launch, fire-and-forget in GlobalScope, so the
        // work is not tied to the caller's lifecycle.
        GlobalScope.launchOnIo {
            GoodsInfoRequest(goodsId).prefetch()
        }
        // Prefetches page 1 (24 items, default sort) only for an unrecorded id with a game and no
        // filter. The id is added only after the prefetch returns, so later launches for it skip
        // this step.
        if (removed && gameId != null && marketFilter == null) {
            GlobalScope.launchOnWorkers {
                GoodsListRequest(gameId, goodsId, 1, 24, mapOf("sort_by" to "default"), null).prefetch(3000L)
                AppSession.Account.data().goodsIds().add(goodsId)
            }
        }
        // create never returns null. A missing header or filter still produces serialized strings,
        // so the extra is always attached.
        val arg = MarketGoodsActivityArg.create(goodsId, initGoodsInfo, tab, marketFilter = marketFilter, mode = mode)
        launchable.startLaunchableActivity(Intent().apply {
            component = ComponentName(launchable.launchableContext, className)
            if (arg != null) {
                putExtra(ARG_KEY, arg)
            }
        }, requestCode)
    }

    /**
     * Turns the Goods into a header. No filter is passed, and the mode stays NORMAL.
     */
    fun launchFromGoods(launchable: ActivityLaunchable, goodsId: String, gameId: String, tab: MarketGoodsTab? = null, initGoods: Goods) {
        launchActivity(launchable, goodsId, tab = tab, gameId = gameId, initGoodsInfo = MarketGoodsHeader[initGoods])
    }

    fun launchFromMarketGoods(launchable: ActivityLaunchable, goodsId: String, gameId: String, tab: MarketGoodsTab? = null, initGoods: MarketGoods?,
                              marketFilter: Map<String, MarketFilterItem>? = null,
                              mode: MarketGoodsMode = MarketGoodsMode.NORMAL) {
        // A null initGoods gives no header, and the screen then starts without initial goods info.
        launchActivity(launchable, goodsId, tab = tab, gameId = gameId, initGoodsInfo = initGoods?.let { MarketGoodsHeader[it] },
                       marketFilter = marketFilter,
                       mode = mode)
    }

    /** Opens the market page of the goods [goodsId] of [gameId], showing [cacheData] until the page loads its own. */
    fun openGoods(launchable: ActivityLaunchable, gameId: String, goodsId: String, cacheData: sellingmodel.SellingItemGoods? = null) =
        launchFromMarketGoods(launchable, goodsId, gameId, initGoods = cacheData?.market)

    /** Opens the market page of [goods] (of [gameId], its app [appId]) on [tab]. */
    fun open(launchable: ActivityLaunchable, gameId: String, appId: String, tab: MarketGoodsTab, goods: MarketGoods) {
        launchFromMarketGoods(launchable, goods.id, gameId, tab, goods)
    }

    /**
     * Each tab carries a string id through Identifiable. The id need not match the constant's
     * name; USER_SHOW's id is "gallery".
     */
    enum class MarketGoodsTab(override val id: String): Identifiable<String> {
        SELLING("selling"), URGENT_SELLING("urgent_selling"), PACKAGE_SELLING("package_selling"), BUYING("buying"), RENT("rent"), SOLD_HISTORY("sold_history"), PRICE_CHART("price_chart"), USER_SHOW("gallery"), RANK("rank"), RELATED_NEWS("related_news");
    }

    /**
     * Modes are identified by the numeric strings "1" and "2".
     */
    enum class MarketGoodsMode(override val id: String): Identifiable<String> {
        NORMAL("1"), TRADE_UP_CONTRACT("2");
    }

    /**
     * Moshi generates the adapter for this class. Its fields are only strings and enums, because
     * the header and the filters are kept as JSON text.
     */
    @JsonClass(generateAdapter = true)
    data class MarketGoodsActivityArg(val goodsId: String, val headerData: String = "",
                                      val tab: MarketGoodsTab? = null,
                                      val language: String = LanguageSettings.currentLanguage().toString(),
                                      val marketFilterData: String = "",
                                      val mode: MarketGoodsMode = MarketGoodsMode.NORMAL): Serializable {

        companion object {
            /**
             * The language default is read from the current settings each time create is called,
             * not once.
             */
            fun create(goodsId: String, header: MarketGoodsHeader? = null, tab: MarketGoodsTab? = null,
                       language: String = LanguageSettings.currentLanguage().toString(),
                       marketFilter: Map<String, MarketFilterItem>? = null,
                       mode: MarketGoodsMode = MarketGoodsMode.NORMAL): MarketGoodsActivityArg {
                // The header is encoded to JSON text here. The header getter decodes it again
                // whenever it is read.
                val headerData = JsonConverter.json().converter().adapter(MarketGoodsHeader::class.java).toJson(header)
                // The filter map is copied into a mutable map, and a null map becomes an empty
                // one, so marketFilterData always encodes a container.
                val markFilterData = JsonConverter.json().converter().adapter(MarketFilterItemMapContainer::class.java)
                        .toJson(MarketFilterItemMapContainer(marketFilter?.toMutableMap() ?: mutableMapOf()))
                return MarketGoodsActivityArg(goodsId, headerData, tab, language, markFilterData, mode)
            }
        }

        /**
         * Decoded anew on every access, with no caching, so each read parses headerData again.
         */
        val header: MarketGoodsHeader? get() = JsonConverter.json().fromJson(headerData, MarketGoodsHeader::class.java, false, false)

        /** Same as [marketFilter]. */
        val filters: Map<String, MarketFilterItem>? get() = marketFilter

        /**
         * Decoded on every access. The result is null when the container cannot be read, or when
         * its data is null.
         */
        val marketFilter: Map<String, MarketFilterItem>?
            get() {
                val container = JsonConverter.json().fromJson(marketFilterData, MarketFilterItemMapContainer::class.java, false, false)
                return container?.data
            }
    }

    /**
     * A tab bar of the goods screen: it reports position changes through a listener, and gives its
     * view, its current position and the filter session.
     */
    interface TabHost {
        fun setOnPositionChanged(listener: (Int) -> Unit)
        fun getAdapter(): MarketFilterSession?
        fun getView(): View
        fun getCurrentPosition(): Int
    }
}
