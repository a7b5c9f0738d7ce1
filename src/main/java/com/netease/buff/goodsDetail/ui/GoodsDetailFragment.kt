package com.netease.buff.goodsDetail.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import android.app.Activity
import android.content.Intent
import app.goodsdetail.GoodsDetailViewHolder
import app.listing.router.ListingCreationRouter
import app.paging.TransferState
import com.netease.buff.core.BaseFragment
import com.netease.buff.core.CoreSettings
import com.netease.buff.core.network.OkResult
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.databinding.GoodsDetailPageBinding
import com.netease.buff.databinding.GoodsDetailPagerBinding
import com.netease.buff.market.model.GoodsDetailItem
import com.netease.buff.widget.web.model.WebAuctionBidPriceInfo
import contract.ViewHolderContract
import extensions.launchOnUI

/**
 * The detail pager of [GoodsDetailActivity]: one page an item, swiped sideways. Made either with a
 * fixed list ([createWithItems]) or with the loaded pages of a list screen ([createPaged]), whose
 * next pages it fetches as the last item comes into view.
 */
class GoodsDetailFragment : BaseFragment(), ViewHolderContract {

    companion object {
        fun createPaged(gameId: String?, state: TransferState<GoodsDetailItem>, page: GoodsDetailRouter.GoodsPage, pageTitle: String?): GoodsDetailFragment =
            GoodsDetailFragment().apply {
                this.gameId = gameId
                this.state = state
                this.page = page
                this.pageTitle = pageTitle
                items += state.items
            }

        fun createWithItems(gameId: String?, goods: List<GoodsDetailItem>): GoodsDetailFragment =
            GoodsDetailFragment().apply {
                this.gameId = gameId
                items += goods
            }
    }

    private var gameId: String? = null
    private var state: TransferState<GoodsDetailItem>? = null
    private var page: GoodsDetailRouter.GoodsPage? = null
    private var pageTitle: String? = null

    private val items = mutableListOf<GoodsDetailItem>()

    private var loading = false

    private var binding: GoodsDetailPagerBinding? = null

    private val snapHelper = PagerSnapHelper()

    /** The auction bids the pages' web views reported, by auction order id. */
    private val bids = mutableMapOf<String, WebAuctionBidPriceInfo>()

    override val currentPosition: Int
        get() {
            val layoutManager = binding?.pager?.layoutManager ?: return RecyclerView.NO_POSITION
            return snapHelper.findSnapView(layoutManager)?.let { layoutManager.getPosition(it) } ?: RecyclerView.NO_POSITION
        }

    override fun updateBid(id: String, info: WebAuctionBidPriceInfo) {
        bids[id] = info
    }

    override fun getBid(id: String): WebAuctionBidPriceInfo? = bids[id]

    override fun removeBid(id: String) {
        bids.remove(id)
    }

    private val adapter = object : RecyclerView.Adapter<PageHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder =
            PageHolder(GoodsDetailViewHolder(buffActivity, GoodsDetailPageBinding.inflate(LayoutInflater.from(parent.context), parent, false).root,
                binding!!, this@GoodsDetailFragment))

        override fun onBindViewHolder(holder: PageHolder, position: Int) {
            holder.detail.dataPosition = position
            holder.detail.bind(items[position])
            if (position == items.size - 1) loadNextPage()
        }

        override fun getItemCount(): Int = items.size
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = GoodsDetailPagerBinding.inflate(inflater, container, false).also { this.binding = it }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        // The items live in memory only; a fragment made again by the system has none.
        if (items.isEmpty()) {
            buffActivity.finish()
            return
        }
        pageTitle?.let { binding.toolbar.setTitle(it) }
        binding.pager.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
        snapHelper.attachToRecyclerView(binding.pager)
        binding.pager.adapter = adapter
        // The menu is the one of the page on screen.
        binding.shareIcon.setOnClickListener {
            val position = currentPosition.takeIf { it != RecyclerView.NO_POSITION } ?: return@setOnClickListener
            (binding.pager.findViewHolderForAdapterPosition(position) as? PageHolder)?.detail?.showMenu()
        }
        // Opens on the item that was tapped in the list.
        val assetId = CoreSettings.get<GoodsDetailRouter.Args>(buffActivity.intent, "_arg")?.assetId
        items.indexOfFirst { it.assetInfo.assetId == assetId }.takeIf { it > 0 }?.let { binding.pager.scrollToPosition(it) }
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    /** Fetches the page after the last one loaded, while the list screen's list has more. */
    private fun loadNextPage() {
        val current = state ?: return
        val page = page ?: return
        if (loading || current.listEnded) return
        loading = true
        val nextPage = current.page + 1
        // Pages as long as the ones loaded so far.
        val pageSize = (current.items.size / current.page.coerceAtLeast(1)).coerceAtLeast(1)
        launchOnUI {
            val result = GoodsDetailRouter.fetchPage(nextPage, pageSize, false, page, current.searchFilters.toMutableMap(), current.searchText)
            loading = false
            if (result is OkResult) {
                val (_, newItems) = GoodsDetailRouter.parseResult(result, page, current.goods, current.zoneStyle)
                state = current.copy(items = current.items + newItems, page = nextPage, listEnded = newItems.isEmpty())
                val start = items.size
                items += newItems
                adapter.notifyItemRangeInserted(start, newItems.size)
            }
        }
    }

    /**
     * The price change screen (request code 3) hands back the new prices: the pages on screen
     * show them.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 3 && resultCode == Activity.RESULT_OK && data != null) {
            val result = ListingCreationRouter.parseResult(data)
            val pager = binding?.pager ?: return
            for (i in 0 until pager.childCount) {
                (pager.getChildViewHolder(pager.getChildAt(i)) as? PageHolder)?.detail?.applyReprice(result)
            }
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /** One item: its picture, name, wear and price, with the actions of [GoodsDetailViewHolder]. */
    private class PageHolder(val detail: GoodsDetailViewHolder) : RecyclerView.ViewHolder(detail.binding.root)
}
