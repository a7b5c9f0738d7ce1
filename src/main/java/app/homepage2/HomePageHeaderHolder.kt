/*
 * Binds a home page section header and handles taps on its container or its more button. render
 * stores the line item in data and sets the title, and the click handler reads that stored item,
 * so clicks depend on render having run first. A tap on a market-selling entry sends an event and
 * asks the parent MarketFragment to show its selling list. A rent or zone entry opens
 * HomePageHolderActivity with the goods or sell orders already loaded for the line. The header's
 * bottom edge on screen is passed along as the page offset.
 */
package app.homepage2

import android.graphics.Paint
import android.util.TypedValue
import android.view.View
import app.analytics.EventBuilder
import tracking.Tracker
import com.netease.buff.databinding.HomePageHeaderBinding
import com.netease.buff.market.model.HomePageItem.ItemType as GoodsType
import ui.dialog.FormEncoder as JsonIO
import app.paging.PagingViewHolder
import app.paging.TransferState
import app.resources.DimenRes
import res.StringRes
import app.util.clickWith
import extensions.getDimenPx
import extensions.show
import com.netease.buff.core.BaseFragment
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.core.model.jumper.MarketSellingParams
import com.netease.buff.core.model.jumper.ZoneParams
import com.netease.buff.market.activity.market.MarketFragment
import com.netease.buff.market.activity.market.homepage.HomePageHolderActivity
import com.netease.buff.market.model.HomePageLineItem
import com.netease.buff.market.model.MarketGoods
import com.netease.buff.market.model.SellOrder

class HomePageHeaderHolder(
    val binding: HomePageHeaderBinding,
    val fragment: BaseFragment,
) : PagingViewHolder<HomePageLineItem>(binding.root) {

    private val resources = binding.root.resources

    /**
     * 0.15dp converted to pixels for the current screen density, e.g. 0.45px at density 3.0.
     */
    private val dividerWidth: Float = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        0.15f,
        resources.displayMetrics
    )

    init {
        binding.root.show()
        // With FILL_AND_STROKE the stroke is drawn around each glyph, so this width slightly
        // thickens the title text.
        binding.headerTitle.paint.strokeWidth = dividerWidth
        binding.headerTitle.paint.style = Paint.Style.FILL_AND_STROKE
        // The more button and the whole container lead to the same handler.
        binding.headerMore.clickWith {
            onLineClicked()
        }
        binding.container.clickWith {
            onLineClicked()
        }
    }

    /**
     * Set by render. Reading it before the first render throws, because it is lateinit.
     */
    private lateinit var data: HomePageLineItem

    /**
     * Returns the view's x and y on screen as a pair.
     */
    fun View.getScreenLocation(): Pair<Int, Int> {
        val location = IntArray(2)
        getLocationOnScreen(location)
        return location[0] to location[1]
    }

    /**
     * Does nothing when the line has no homePageItem. Entry types other than market selling, rent
     * and zone fall through without any action.
     */
    private fun onLineClicked() {
        val lineItem = data.homePageItem ?: return
        // The screen y of the header's bottom edge minus the bottom bar height; e.g. top 400,
        // height 120 and bar 150 give 370.
        val bottom =
            binding.root.getScreenLocation().second + binding.root.height - binding.root.getDimenPx(
                DimenRes.bottomBarHeight
            )
        val entry = lineItem.entry?.type
        when (entry) {
            Entry.Type.MARKET_SELLING.value -> {
                EventBuilder(Entry.Type.MARKET_SELLING.value).send()
                data.homePageItem?.id?.let { Tracker.onMoreClicked(it) }
                // Parses the entry's params string into MarketSellingParams. A null result leaves
                // filters and game null for showSelling.
                val params = JsonIO.converter().fromJson(
                    data.entry?.params ?: "",
                    MarketSellingParams::class.java,
                    false,
                    false
                )
                // Navigates only when this fragment sits inside a MarketFragment; otherwise the
                // click just sends the events.
                val marketFragment = fragment.parentFragment as? MarketFragment
                if(marketFragment != null) {
                    marketFragment.showSelling(
                        expandFilter = true,
                        null,
                        selling = params?.filters,
                        game = params?.game,
                        title = data.title ?: resources.getString(StringRes.sellingTitle)
                    )
                }
            }
            Entry.Type.MARKET_RENT.value,
            Entry.Type.ZONE.value -> {
                val paramsJson = data.entry?.params ?: ""
                val params = JsonIO.converter().fromJson(paramsJson, ZoneParams::class.java, false, false)
                // The event name comes from the parsed zone params, or is "zone" when they don't
                // parse.
                val eventName = params?.name ?: "zone"
                EventBuilder(eventName).send()
                data.homePageItem?.id?.let { Tracker.onMoreClicked(it) }
                // The line item's id is used as the filter value only when the zone params parsed.
                val id = if (params == null) "" else lineItem.id
                when (lineItem.dataType) {
                    GoodsType.MARKET_GOODS -> {
                        val goods = ArrayList<MarketGoods>()
                        // If the goods list is null, the method returns after the events were
                        // already sent, and nothing opens.
                        goods.addAll(this.data.homePageItem?.goodsList ?: return)
                        // Hands the already loaded goods to the activity so it continues from page
                        // 2. pageSize is twice the line's count, e.g. a count of 3 gives 6.
                        HomePageHolderActivity.startMarketGoods(fragment.buffActivity, HomePageTransferData(
                            transferData = TransferState<MarketGoods>(
                                items = goods.toList(),
                                extras = listOf(),
                                existingItems = goods.map { item -> item.id },
                                page = 2,
                                listEnded = false,
                                pageInfo = null,
                                searchText = "",
                                searchFilters = mapOf(),
                            ),
                            currentPageOffset = bottom,
                            entry = this.data.entry,
                            game = PersistentConfig.currentGame(),
                            pageSize = lineItem.count * 2,
                            filterPageValue = id,
                            recommendPageName = lineItem.id
                        ))
                    }
                    // Same as the goods case, but with the sell order list and startSellOrder.
                    GoodsType.SELL_ORDER -> {
                        val orders = ArrayList<SellOrder>()
                        orders.addAll(this.data.homePageItem?.sellOrderList ?: return)
                        HomePageHolderActivity.startSellOrder(fragment.buffActivity, HomePageTransferData(
                            transferData = TransferState<SellOrder>(
                                items = orders.toList(),
                                extras = listOf(),
                                existingItems = orders.map { it.id },
                                page = 2,
                                listEnded = false,
                                pageInfo = null,
                                searchText = "",
                                searchFilters = mapOf(),
                            ),
                            currentPageOffset = bottom,
                            entry = this.data.entry,
                            game = PersistentConfig.currentGame(),
                            pageSize = lineItem.count * 2,
                            filterPageValue = id,
                            recommendPageName = lineItem.id
                        ))
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Runs on each bind and keeps the item for the click handler.
     */
    override fun render(dataPosition: Int, item: HomePageLineItem) {
        data = item
        binding.headerTitle.text = item.title
    }

}
