/*
 * Hosts one market fragment, either a goods listing or a sell-order list, picked by the
 * serializable "mode" extra. Callers go through the companion functions, which store a
 * transfer-data object in a process-wide companion field and then build or launch the intent.
 * onCreate reads that field, switches the session game if needed and, for zone entries whose
 * filter page resolves, builds a FilterHelper whose contract forwards searches to the fragment.
 * The field must be set before the activity is created, and the most recent call wins.
 */
package com.netease.buff.market.activity.market.homepage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.core.model.jumper.ZoneParams
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.model.GameFilters
import com.netease.ps.sparrow.activity.ActivityLaunchable
import ui.dialog.FormEncoder as JsonIO
import app.paging.TransferState as FilterState
import qe.AppSession
import com.netease.buff.core.BuffActivity as BaseActivity
import filtering.FilterHelperContract
import com.netease.buff.databinding.ActivityHomePageHolderBinding
import resources.AnimRes
import res.StringRes
import games.GameNotifier
import sv.ValueProvider
import extensions.exhaustive
import com.netease.buff.market.activity.market.ZoneMarketGoodsFragment as HomePageMarketGoodsFragment
import com.netease.buff.market.activity.market.ZoneSellOrderFragment as HomePageSellOrderFragment
import app.homepage2.HomePageTransferData

class HomePageHolderActivity : BaseActivity() {

    override val titleResId: Int? = StringRes.homePageTitle

    private lateinit var binding: ActivityHomePageHolderBinding

    /**
     * Null when the extra is absent or is not a HomePageMode, which makes onCreate stop at once.
     */
    private val mode: HomePageMode? by lazy { intent?.getSerializableExtra("mode") as? HomePageMode }

    private lateinit var homePageMarketGoodsFragment: HomePageMarketGoodsFragment

    private lateinit var homePageSellOrderFragment: HomePageSellOrderFragment

    /**
     * Plays only an exit animation. onCreate passes 0, 0 to suppress the opening transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, AnimRes.activityExit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        overridePendingTransition(0, 0)
        super.onCreate(savedInstanceState)

        binding = ActivityHomePageHolderBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A null mode returns from onCreate through activity.finish() before any transaction
        // starts. The layout is already set by then.
        when (mode ?: return activity.finish()) {
            HomePageMode.MARKET_GOODS -> {
                supportFragmentManager.beginTransaction().apply {
                    // Null if this process never ran startMarketGoods or createIntentForEntry for
                    // this mode. That can happen because the intent survives in the system while
                    // companion fields do not.
                    val tData = marketGoodsTransferData
                    if (tData == null) {
                        // The transaction opened above is left uncommitted on this path.
                        activity.finish()
                    } else {
                        // A game that resolves and differs from the session's becomes current
                        // before the fragment is created. A null result leaves the session
                        // unchanged.
                        GameNotifier.resolveGame(tData.game)?.also {
                            if(it != AppSession.currentGame) {
                                AppSession.setGame(it)
                            }
                        }

                       // Only zone entries look up filter wrappers. A null lookup, or any other
                       // entry type, leads to a fragment without a helper.
                       val filters =  if(tData.entry?.type == Entry.Type.ZONE.value) {
                           FilterHelper.findFilterWrappers(tData.filterPageValue, tData.game, true)
                       } else null

                        if(filters == null) {
                            homePageMarketGoodsFragment = HomePageMarketGoodsFragment.newHomeInstance(tData, null)
                            replace(binding.fragmentContainer.id, homePageMarketGoodsFragment, "market_goods")
                            commit()
                        } else {
                            // Both callbacks read the lateinit field, which is assigned just below
                            // before commit. Calling them before that assignment would throw
                            // UninitializedPropertyAccessException.
                            val helperContract = object : FilterHelperContract {
                                override fun isActive(): Boolean {
                                    return !homePageMarketGoodsFragment.finishing
                                }

                                override fun onSearch(key: String?, filters: Map<String, String>) {
                                    homePageMarketGoodsFragment.applySearch(key, filters)
                                }
                            }
                            // The second element of the lookup result configures the helper for
                            // the entry's game.
                            val helper = FilterHelper(helperContract, filters.second, tData.game)
                            homePageMarketGoodsFragment = HomePageMarketGoodsFragment.newHomeInstance(tData, helper)
                            replace(binding.fragmentContainer.id, homePageMarketGoodsFragment, "market_goods")
                            commit()
                        }
                    }
                }
            }
            HomePageMode.SELL_ORDER -> {
                supportFragmentManager.beginTransaction().apply {
                    val tData = sellOrderTransferData

                    // A missing tData, entry or params becomes "". Parsing "" is expected to yield
                    // null, so the activity finishes. Unlike goods mode, this mode requires the
                    // ZoneParams to parse, although the parsed value is not used afterwards.
                    val param = tData?.entry?.params ?: ""
                    val zoneParams = JsonIO.converter().fromJson(param, ZoneParams::class.java, false, false)

                    if (tData == null || zoneParams == null) {
                        activity.finish()
                    } else {

                        GameNotifier.resolveGame(tData.game)?.also {
                            if(it != AppSession.currentGame) {
                                AppSession.setGame(it)
                            }
                        }

                        // Same zone-only filter lookup as goods mode, built from the sell-order
                        // transfer data.
                        val filters =  if(tData.entry?.type == Entry.Type.ZONE.value) {
                            FilterHelper.findFilterWrappers(tData.filterPageValue, tData.game, true)
                        } else null

                        if (filters == null) {
                            homePageSellOrderFragment = HomePageSellOrderFragment.fromHomePage(tData, null)
                            replace(binding.fragmentContainer.id, homePageSellOrderFragment, "sellorder")
                            commit()
                        } else {
                            // Same forwarding contract as goods mode, bound to the sell-order
                            // fragment field, which is assigned before commit.
                            val helperContract = object : FilterHelperContract {
                                override fun isActive(): Boolean {
                                    return !homePageSellOrderFragment.finishing
                                }

                                override fun onSearch(key: String?, filters: Map<String, String>) {
                                    homePageSellOrderFragment.applySearch(key, filters)
                                }
                            }
                            val helper = FilterHelper(helperContract, filters.second, tData.game)
                            homePageSellOrderFragment = HomePageSellOrderFragment.fromHomePage(tData, helper)
                            replace(binding.fragmentContainer.id, homePageSellOrderFragment, "sellorder")
                            commit()
                        }
                    }
                }
            }
        }.exhaustive
    }

    /**
     * The enum itself travels as the intent extra, through Java enum serialization. The value
     * strings come from ValueProvider.
     */
    enum class HomePageMode(override val value: String) : ValueProvider {
        SELL_ORDER("sell_order"),
        MARKET_GOODS("market_goods"),
    }

    companion object {

        // Data handed over to the activity instance that is launched next
        private var sellOrderTransferData: HomePageTransferData<SellOrder>? = null

        /**
         * Neither field is cleared after onCreate reads it, so a recreated activity reuses the
         * last stored data.
         */
        private var marketGoodsTransferData: HomePageTransferData<MarketGoods>? = null

        /**
         * Carries only the mode. The caller must store the matching transfer data first, or
         * onCreate finishes.
         */
        fun createIntent(context: Context, mode: HomePageMode): Intent {
            val intent = Intent(context, HomePageHolderActivity::class.java)
            intent.putExtra("mode", mode)
            return intent
        }

        /**
         * Builds fresh transfer data from the entry: an empty FilterState starting at page 1, the
         * entry itself, a filter page value and a game. For a zone entry, the filter page is the
         * params' searchConfig if present. Otherwise, with style "x", "zone.x" is used when that
         * filter page exists for the game, else MARKET_POPULAR. Non-zone entries get "". The game
         * falls back to "csgo" when the appId does not map.
         */
        fun createIntentForEntry(context: Context, entry: Entry, mode: HomePageMode): Intent {
            val intent = Intent(context, HomePageHolderActivity::class.java)

            when(mode) {
                HomePageMode.MARKET_GOODS -> marketGoodsTransferData = HomePageTransferData(
                    FilterState(emptyList(), emptyList(), emptyList(), 1, false, null, "", emptyMap()),
                    entry = entry,
                    filterPageValue = if(entry.type == Entry.Type.ZONE.value)
                    { JsonIO.converter().fromJson(entry.params, ZoneParams::class.java, false, false).let { zoneParams ->
                        zoneParams?.searchConfig ?: FilterHelper.let {
                            // Becomes "zone.null" when the params fail to parse or carry no style.
                            // It then only passes if such a page exists.
                            val zoneId = "zone.${zoneParams?.style}"

                            if(it.containsFilterPage(zoneId, GameNotifier.gameForAppId(entry.appId))) {
                                zoneId
                            } else GameFilters.ListingPage.MARKET_POPULAR.value }
                    } }
                    else "",
                    game = GameNotifier.gameForAppId(entry.appId) ?: "csgo"
                )
                // Mirrors the goods branch but fills the sell-order field, so a goods intent built
                // earlier keeps its own data.
                HomePageMode.SELL_ORDER -> sellOrderTransferData = HomePageTransferData(
                    FilterState(emptyList(), emptyList(), emptyList(), 1, false, null, "", emptyMap()),
                    entry = entry,
                    filterPageValue = if(entry.type == Entry.Type.ZONE.value)
                    { JsonIO.converter().fromJson(entry.params, ZoneParams::class.java, false, false).let { zoneParams ->
                        zoneParams?.searchConfig ?: FilterHelper.let {
                            val zoneId = "zone.${zoneParams?.style}"

                            if(it.containsFilterPage(zoneId, GameNotifier.gameForAppId(entry.appId))) {
                                zoneId
                            } else GameFilters.ListingPage.MARKET_POPULAR.value }
                    } }
                    else "",
                    game = GameNotifier.gameForAppId(entry.appId) ?: "csgo"
                )
            }

            // onCreate here never reads this JSON extra. Only the companion field feeds the
            // fragment.
            intent.putExtra(
                "entry", JsonIO.toJson(entry)
            )

            intent.putExtra("mode", mode)
            return intent
        }

        /**
         * Stores the data before launching, because onCreate of the new instance reads the field.
         */
        fun startMarketGoods(launchable: ActivityLaunchable, homePageTransferData: HomePageTransferData<MarketGoods>) {
            marketGoodsTransferData = homePageTransferData
            launchable.startLaunchableActivity(createIntent(launchable.launchableContext, HomePageMode.MARKET_GOODS), null)
        }

        /**
         * Same order as startMarketGoods: store the sell-order data, then launch in SELL_ORDER
         * mode.
         */
        fun startSellOrder(launchable: ActivityLaunchable, homePageTransferData: HomePageTransferData<SellOrder>) {
            sellOrderTransferData = homePageTransferData
            launchable.startLaunchableActivity(createIntent(launchable.launchableContext, HomePageMode.SELL_ORDER), null)
        }
    }

}
