package market.sellorder.ui

import android.os.Bundle
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.discovery.ui.AssetThumbViewHolder
import app.market.request.ShopSellingOrdersRequest
import app.paging.SelectionPolicy
import com.netease.buff.R
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.market.model.GoodsDetailItem
import com.netease.buff.market.model.UserProfile
import com.netease.buff.market.view.goodsList.AssetThumbView
import order.OrderType
import origin.OriginPage
import ui.dialog.FormEncoder

/**
 * A shop's listings: the sell (or rent) orders of the user of a [UserProfile] in one game, as a
 * grid; tapping one opens its goods detail. In [Mode.SEARCH] the list is searched with the text
 * the shop search hands over ([performSearch]).
 */
class UserListingFragment : ListFragment() {

    /** [ALL] lists the whole shop (a tab of the user page); [SEARCH] the results of a shop search. */
    enum class Mode {
        ALL, SEARCH
    }

    companion object {
        private const val ARG_MODE = "mode"
        private const val ARG_SELLER = "seller"
        private const val ARG_GAME = "game"
        private const val ARG_SEARCH_TEXT = "search_text"
        private const val ARG_ORDER_TYPE = "order_type"

        fun newInstance(mode: Mode, seller: UserProfile, game: String, searchText: String?, orderTypeForSellAndRent: OrderType = OrderType.SELL): UserListingFragment {
            return UserListingFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_MODE, mode.name)
                    putString(ARG_SELLER, FormEncoder.toJson(seller))
                    putString(ARG_GAME, game)
                    putString(ARG_SEARCH_TEXT, searchText)
                    putString(ARG_ORDER_TYPE, orderTypeForSellAndRent.name)
                }
            }
        }
    }

    private val mode by lazy { Mode.valueOf(requireArguments().getString(ARG_MODE) ?: Mode.ALL.name) }

    private val seller: UserProfile by lazy {
        FormEncoder.parser().fromJson(requireArguments().getString(ARG_SELLER)!!, UserProfile::class.java, false, false)!!
    }

    /** The game whose listings are shown. */
    val gameId: String by lazy { requireArguments().getString(ARG_GAME)!! }

    private val orderType by lazy { OrderType.valueOf(requireArguments().getString(ARG_ORDER_TYPE) ?: OrderType.SELL.name) }

    override val titleTextResId: Int = R.string.user_page__tab_listing

    override val emptyTextResId: Int = R.string.user_page__listing_empty

    override val endedTextResId: Int = R.string.user_page__listing_ended

    override val style: ListStyle = ListStyle.GRIDS

    override val hasToolbar: Boolean = false

    override val inPager: Boolean = true

    override val monitorCurrencyChanges: Boolean = true

    override fun onPostInitialize() {
        super.onPostInitialize()
        if (mode == Mode.SEARCH) {
            adapter.searchText = requireArguments().getString(ARG_SEARCH_TEXT) ?: ""
        }
    }

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean) =
        ShopSellingOrdersRequest(
            game = gameId,
            userId = seller.sellerInfo.userId,
            page = startPage,
            pageSize = pageSize,
            searchText = adapter.searchText,
            filters = adapter.filters,
            orderTypeForSellAndRent = orderType
        ).execute().also { result ->
            // The cards show each order's tags, which refreshTags works out (as the zone lists do).
            if (result is com.netease.buff.core.network.OkResult) result.data.page.items.forEach { it.refreshTags(com.netease.buff.market.view.goodsList.AssetView(requireContext(), null, resources.displayMetrics.widthPixels / 3)) }
        }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): RecyclerView.ViewHolder {
        return AssetThumbViewHolder(AssetThumbView(parent.context), holderContract) { sellOrder, _ ->
            GoodsDetailRouter.open(
                this,
                sellOrder.assetInfo.assetId,
                listOf(GoodsDetailItem.fromSellOrder(sellOrder, OriginPage.SELLING_LIST)),
                gameId = gameId
            )
        }
    }

    /** Searches the shop for [searchText]. */
    fun performSearch(searchText: String) {
        adapter.updateSearchText(searchText)
    }
}
