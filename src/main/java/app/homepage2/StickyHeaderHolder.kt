/*
 * Drives a header view pinned over the home-page list. StickyHeaderDecoration calls updateHeader
 * on each redraw. It finds the section header for the top visible row, shows that header's title,
 * and slides the header up once the next section reaches its bottom edge. The section it finds is
 * kept in headerPosition, which performHeaderClick reads. A click before any update does nothing.
 * A click opens the section, either as the selling view in the parent MarketFragment or as
 * HomePageHolderActivity. For the second case it takes the section's goods and the scroll offsets
 * from getPushOffsets.
 */
package app.homepage2

import android.graphics.Paint
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.databinding.HeaderBinding
import app.paging.PagingAdapter
import app.paging.TransferState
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
import com.netease.buff.market.network.response.HomePageLineResponse
import extensions.hide
import extensions.setClickListener
import extensions.show
import app.analytics.EventBuilder
import tracking.Tracker
import com.netease.buff.market.model.HomePageItem.ItemType as GoodsType
import ui.dialog.FormEncoder

internal class StickyHeaderHolder(val binding: HeaderBinding, val recyclerView: RecyclerView, val gridCount: Int, val adapter: PagingAdapter<HomePageLineItem, HomePageLineResponse>, val fragment: BaseFragment) {

    /**
     * The stroke is 0.15dp in pixels. With FILL_AND_STROKE it outlines the title glyphs, which
     * draws them slightly heavier.
     */
    val strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.15f, binding.root.resources.displayMetrics)
    init {
        val width = recyclerView.width
        // recyclerView.width stays 0 until the list has been laid out, and in that case the header
        // is measured 0 wide.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        binding.root.measure(widthSpec, heightSpec)
        binding.headerTitle.paint.strokeWidth = strokeWidth
        binding.headerTitle.paint.style = Paint.Style.FILL_AND_STROKE
        // The "more" view and the whole container trigger the same action.
        binding.headerMore.setClickListener {
            performHeaderClick()
        }
        binding.container.setClickListener {
            performHeaderClick()
        }
    }

    /**
     * Returns three values: the item index of the row under the header, that row's pixel gap below
     * the header, and the header's bottom edge in screen pixels. All three are 0 if no row is
     * found. Example: the header is at position 3 with 2 columns, and the row under it is position
     * 5 with its top at 420 against a header bottom of 400. This gives (5-3)*2-1 = 3, a gap of 20,
     * and 400.
     */
    fun getPushOffsets(parent: RecyclerView, headerView: View, currentHeaderPosition: Int, gridCount: Int): Triple<Int, Int, Int> {
        // Screen y of the header's bottom edge; less the list's screen top, it finds the row just
        // below the header.
        var paddingOfList = headerView.getScreenLocation().second + headerView.height
        // The list is probed at the header's left padding. The y is moved from screen to
        // list-local pixels by subtracting the list's screen top.
        val child = parent.findChildViewUnder(headerView.paddingLeft.toFloat(), (paddingOfList - parent.getScreenLocation().second).toFloat()) ?: return Triple(0, 0, 0)
        val holder = parent.getChildViewHolder(child) ?: return Triple(0, 0, 0)
        val (_, top) = holder.itemView.getScreenLocation()
        var offset = 0
        var offsetOfList = 0
        when (holder) {
            is HomePageHeaderHolder -> {
                // a header row needs no offset
            }
            is HomePageLineHolder -> {
                // Full rows between the header and this row, times the column count, less one.
                offset = (holder.bindingAdapterPosition - currentHeaderPosition) * gridCount - 1
                offsetOfList = top - paddingOfList
            }
            is RowContainerHolder -> {
                offset = (holder.bindingAdapterPosition - currentHeaderPosition) * gridCount - 1
                offsetOfList = top - paddingOfList
            }
            else -> {
                // An unknown row type zeroes all three results.
                paddingOfList = 0
            }
        }

        return Triple(offset, offsetOfList, paddingOfList)
    }
    /**
     * -1 is RecyclerView.NO_POSITION. updateHeader sets this value, and performHeaderClick returns
     * at once while it is -1.
     */
    private var headerPosition: Int = -1

    fun View.getScreenLocation(): Pair<Int, Int> {
        val location = IntArray(2)
        this.getLocationOnScreen(location)
        return Pair(location[0], location[1])
    }

    fun updateHeader(position: Int) {
        // A non-header row uses its section's header position. The position must be inside
        // adapter.getItems().
        val target = if (adapter.getItems()[position].type != HomePageLineItem.LineType.HEADER) adapter.getItems()[position].headerPosition else position
        // This is stored even when the early returns below hide the header.
        headerPosition = target

        var autoHeaderPush = 0f

        val layoutManager = recyclerView.layoutManager
        val linearLayoutManager = layoutManager as? LinearLayoutManager
        if (linearLayoutManager == null) {
            binding.root.hide()
            return
        }

        val firstPosition = linearLayoutManager.findFirstVisibleItemPosition()
        if (firstPosition == RecyclerView.NO_POSITION) {
            binding.root.hide()
            return
        }

        // The y just above the header's divider, used as a list-local coordinate to find the row
        // now under that line.
        val paddingOfList = binding.root.height - binding.divider.height.toFloat()
        val child = recyclerView.findChildViewUnder(0f, paddingOfList)
        val childPosition = if (child == null) RecyclerView.NO_POSITION else recyclerView.getChildAdapterPosition(child)
        // The row is true only when it belongs to a different section than the first visible row.
        // That means the next section is pushing into the header.
        val nextLayout = if (childPosition == RecyclerView.NO_POSITION) false else {
            adapter.getItems()[firstPosition].headerPosition != adapter.getItems()[childPosition].headerPosition
        }
        if (nextLayout) {
            // The child cannot be null here, because a null child gives NO_POSITION. The row spans
            // the probe line, so its top is at or above it and the push is 0 or negative. For
            // example, with the line at 100 and the top at 60, the header shifts up by 40.
            autoHeaderPush = child!!.top - paddingOfList
        }

        // A row whose headerPosition is -1 belongs to no section, so the header is hidden.
        if (target != RecyclerView.NO_POSITION) {
            val item = adapter.getItems()[target]
            binding.headerTitle.text = item.title
            // When no next section is near, the push is 0, which returns the container to its
            // resting place.
            binding.container.translationY = autoHeaderPush
            binding.root.show()
        } else {
            binding.root.hide()
        }
    }

    fun performHeaderClick() {
        if (headerPosition == RecyclerView.NO_POSITION) {
            return
        }
        val homePageLineItem = adapter.getItems()[headerPosition]
        val item = homePageLineItem.homePageItem ?: return
        // The offsets are computed before the branch. Only the rent/zone branch passes them on.
        val (currentPageOffset, currentPageTopOffset, currentPageListOffset) = getPushOffsets(recyclerView, this.binding.container, headerPosition, gridCount)
        when {
            // The type is read from the item's entry, but the params come from the line item's
            // entry. The params' filters, plus a "sort_by" pair when a sort is set, go to
            // showSelling. This happens only if the parent fragment is a MarketFragment.
            item.entry?.type == Entry.Type.MARKET_SELLING.value -> {
                EventBuilder(Entry.Type.MARKET_SELLING.value).send()
                homePageLineItem.homePageItem?.id?.let { Tracker.track(it) }
                val marketSellingParams = FormEncoder.converter().parse(homePageLineItem.entry?.params ?: "", MarketSellingParams::class.java, false, false)
                (fragment.parentFragment as? MarketFragment)?.showSelling(true, null, marketSellingParams?.let { p -> p.filters.orEmpty() + listOfNotNull(p.sort?.let { "sort_by" to it }) }, game = marketSellingParams?.game)
            }
            item.entry?.type == Entry.Type.MARKET_RENT.value || item.entry?.type == Entry.Type.ZONE.value -> {
                val params = FormEncoder.converter().parse(homePageLineItem.entry?.params ?: "", ZoneParams::class.java, false, false)
                EventBuilder(params?.name ?: "zone").send()
                homePageLineItem.homePageItem?.id?.let { Tracker.track(it) }

                // The recommend id is used as the filter value only when the params parse.
                // Otherwise the filter value is the empty string.
                val filterPageValue = if (params != null) item.id else ""
                // Data types other than MARKET_GOODS and SELL_ORDER open nothing.
                when (item.dataType) {
                    GoodsType.MARKET_GOODS -> {
                        val marketGoods = ArrayList<MarketGoods>()
                        marketGoods.addAll(homePageLineItem.homePageItem!!.goodsList)
                        // The section's goods seed the next list, which starts at page 2 with
                        // their ids as existingItems. The page size is twice item.count, so a
                        // count of 6 gives 12. The three offsets fill currentListPosition,
                        // currentListOffset and currentPageOffset, in that order.
                        HomePageHolderActivity.startMarketGoods(fragment.buffActivity, HomePageTransferData(TransferState(marketGoods.toList(), extras = listOf(), existingItems = marketGoods.map { marketGoods -> marketGoods.id }, page = 2, listEnded = false, pageInfo = null, searchText = "", searchFilters = emptyMap()), currentPageOffset, currentPageTopOffset, currentPageListOffset, homePageLineItem.entry, PersistentConfig.currentGame, item.count * 2, filterPageValue = filterPageValue, recommendPageName = item.id))
                    }
                    GoodsType.SELL_ORDER -> {
                        val sellOrders = ArrayList<SellOrder>()
                        sellOrders.addAll(homePageLineItem.homePageItem!!.sellOrderList)
                        // Same as the goods case, except that existingItems holds each order's
                        // goodsId.
                        HomePageHolderActivity.startSellOrder(fragment.buffActivity, HomePageTransferData(TransferState(sellOrders.toList(), extras = listOf(), existingItems = sellOrders.map { sellOrder -> sellOrder.goodsId }, page = 2, listEnded = false, pageInfo = null, searchText = "", searchFilters = emptyMap()), currentPageOffset, currentPageTopOffset, currentPageListOffset, homePageLineItem.entry, PersistentConfig.currentGame, item.count * 2, filterPageValue = filterPageValue, recommendPageName = item.id))
                    }
                    else -> {}
                }
            }
        }
    }

}
