/*
 * Shows one paged list of the user's auctions for the AuctionType stored in the fragment's
 * arguments. newInstance puts the type in a Bundle, and the lazily read type goes both into every
 * page request and into every row holder. Tapping a row opens the goods detail for that order's
 * asset, tagged as coming from the buying history.
 */
package com.netease.buff.market.activity.auction

import android.os.Bundle
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import app.market.request.AuctionHistoryRequest
import app.paging.SelectionPolicy
import auction.history.viewholder.AuctionHistoryViewHolder
import com.netease.buff.R
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.market.activity.auction.AuctionHistory.AuctionType
import com.netease.buff.market.model.GoodsDetailItem
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthWithHeaderView
import origin.OriginPage

/** One list of the auction history: the auctions of one [AuctionType], a row each. */
class AuctionHistoryFragment : ListFragment() {

    override val titleTextResId: Int = R.string.auction_history_title_bid

    override val emptyTextResId: Int = R.string.auction_history_empty

    override val endedTextResId: Int = R.string.auction_history_ended

    override val basePageSize: Int = 20

    /**
     * The fragment must be created through newInstance: requireArguments throws when there are no
     * arguments, and the cast fails if the stored value is not an AuctionType.
     */
    private val auctionType by lazy { requireArguments().getSerializable(ARG_TYPE) as AuctionType }

    /**
     * Rows get the view's lifecycle scope, so work they start ends with the view, and reloadPage
     * lets a row refresh the whole list.
     */
    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): AuctionHistoryViewHolder =
        AuctionHistoryViewHolder(
            GoodsItemFullWidthWithHeaderView(parent.context),
            onClick = { order ->
                GoodsDetailRouter.open(this, order.assetInfo.assetId, listOf(GoodsDetailItem.fromSellOrder(order, OriginPage.BUYING_HISTORY)))
            },
            auctionType = auctionType,
            lifeCycleScope = viewLifecycleOwner.lifecycleScope,
            reloadPage = { reload() }
        )

    /**
     * The page number and size come from the base list; the type is passed by name so only that
     * kind of auction is returned.
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): Any? =
        AuctionHistoryRequest(startPage, pageSize, auctionType = auctionType).execute()

    companion object {
        private const val ARG_TYPE = "t"

        fun newInstance(type: AuctionType): AuctionHistoryFragment = AuctionHistoryFragment().apply {
            arguments = Bundle().apply { putSerializable(ARG_TYPE, type) }
        }
    }
}
