/*
 * Lists the deposit, bids, buy-out and settlement of one auction order and lets the buyer give up
 * the bid. Every load, on view creation, on a new order id or after a successful give-up, fetches
 * the records for the current listingId. It turns them into positioned rows with toItems, swaps
 * them into the adapter, and then reports the list's content height to the parent sheet. The
 * adapter reads the shared items list, and the recyclerView field is only set while a view exists.
 */
package com.netease.buff.fast_auction.ui.bid.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.auction.bid.AuctionOrderCallback
import app.market.request.BidDetailRecordsRequest
import app.market.request.BidGiveUpRequest
import com.netease.buff.core.BaseFragment
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import com.netease.buff.fast_auction.network.response.BidDetailRecordsResponse
import com.netease.buff.fast_auction.ui.bid.detail.view.BidDetailItemView
import contract.BidGiveUpContract
import extensions.showMessage
import model.BidDetailItem
import router.BidDetailRouter
import sheet.DetailBottomSheetHost

/**
 * The list inside the bid-detail sheet: the buyer's deposit, bids, buy-out and the settlement of
 * one auction, oldest on top, so the last row is the current state. It tells its sheet
 * ([DetailBottomSheetHost]) how tall the list wants to be.
 */
class BidDetailPresenter : BaseFragment(), AuctionOrderCallback, BidGiveUpContract {

    /**
     * Throws if the fragment was not built by create, because a missing or differently typed
     * "_arg" becomes null and then fails the non-null assertion.
     */
    private val args: BidDetailRouter.SupportedArgs by lazy {
        (requireArguments().getSerializable("_arg") as? BidDetailRouter.SupportedArgs)!!
    }

    /** The auction order shown; another one can be handed in through [onAuctionOrderId]. */
    var listingId: String = ""
        get() = field.ifEmpty { args.auctionOrderId }
        /**
         * An empty stored id means no override, so the getter falls back to the order id from the
         * arguments; handing in "" reverts to that id.
         */
        private set

    /**
     * Replaced as a whole on each load and read by the adapter, so it must change only together
     * with a notify call.
     */
    private var items: List<BidDetailItem> = emptyList()
    /**
     * Non-null only between onCreateView and onDestroyView; callers use it to tell whether a view
     * exists to load into.
     */
    private var recyclerView: RecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = RecyclerView(inflater.context)
        list.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        list.layoutManager = LinearLayoutManager(inflater.context)
        list.adapter = adapter
        recyclerView = list
        return list
    }

    /**
     * The first load happens here rather than in onCreate, so show() always finds a list to
     * measure.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        load()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        recyclerView = null
    }

    /**
     * Without a view, nothing loads now; the next onViewCreated load picks up the new id.
     */
    override fun onAuctionOrderId(auctionOrderId: String) {
        listingId = auctionOrderId
        if (recyclerView != null) load()
    }

    /**
     * A success reloads the records so the rows show the new state, while a failure only shows the
     * server's message; context can be null once the fragment is detached.
     */
    override fun giveUp() {
        launchOnUI {
            when (val result = BidGiveUpRequest(args.game, listingId).seed()) {
                is MessageResult -> context?.showMessage(result.message, false)
                is OkResult -> load()
            }
        }
    }

    private fun load() {
        launchOnUI {
            when (val result = BidDetailRecordsRequest(args.game, listingId).seed()) {
                is MessageResult -> context?.showMessage(result.message, false)
                is OkResult -> show(toItems(result.data.data))
            }
        }
    }

    /**
     * The height is read in a post so that it is measured after the new rows are laid out; if the
     * view is already gone, the rows are stored but no height is reported.
     */
    private fun show(newItems: List<BidDetailItem>) {
        items = newItems
        adapter.notifyDataSetChanged()
        val list = recyclerView ?: return
        list.post {
            (parentFragment as? DetailBottomSheetHost)?.onRecyclerViewHeightChanged(list.computeVerticalScrollRange())
        }
    }

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(BidDetailItemView(parent.context)) {}

        // Only bid and deposit rows get the presenter; these are also the only rows built with
        // canGiveUp.
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val view = holder.itemView as BidDetailItemView
            when (val item = items[position]) {
                is BidDetailItem.Settled -> view.bindSettled(item)
                is BidDetailItem.BidRecord -> view.bindBidRecord(item, this@BidDetailPresenter)
                is BidDetailItem.BuyoutRecord -> view.bindBuyoutRecord(item)
                is BidDetailItem.DepositPaid -> view.bindDepositPaid(item, this@BidDetailPresenter)
            }
        }
    }

    companion object {
        fun create(args: BidDetailRouter.SupportedArgs): BidDetailPresenter =
            BidDetailPresenter().apply { arguments = Bundle().apply { putSerializable("_arg", args) } }

        /**
         * Rows oldest first: the deposit, the bids (sent newest first), the buy-out, the
         * settlement. The first row has no line above, the last one (the current state) none
         * below; it is the highlighted one.
         */
        fun toItems(data: BidDetailRecordsResponse.Data): List<BidDetailItem> {
            // Rows are kept as builders because the first, last and next-to-last flags are known
            // only once every row has been collected.
            val rows = ArrayList<(Boolean, Boolean, Boolean, Boolean) -> BidDetailItem>()
            data.depositInfo?.let { info ->
                rows += { first, leading, highlighted, nextHighlighted ->
                    BidDetailItem.DepositPaid(info, data.canGiveUp, first, leading, highlighted, nextHighlighted)
                }
            }
            // asReversed is a reversed view, not a copy; it puts the bids oldest first after the
            // deposit.
            data.items.asReversed().forEach { info ->
                rows += { first, leading, highlighted, nextHighlighted ->
                    BidDetailItem.BidRecord(info, data.canGiveUp, first, leading, highlighted, nextHighlighted)
                }
            }
            data.buyoutInfo?.let { info ->
                rows += { first, leading, highlighted, nextHighlighted ->
                    BidDetailItem.BuyoutRecord(info, first, leading, highlighted, nextHighlighted)
                }
            }
            data.settleInfo?.let { info ->
                rows += { first, leading, highlighted, nextHighlighted ->
                    BidDetailItem.Settled(info, first, leading, highlighted, nextHighlighted)
                }
            }
            val last = rows.lastIndex
            // With a deposit, two bids and a settlement, last is 3 and row 2 gets nextHighlighted.
            // A single row is first, leading and highlighted at once, and no rows give an empty
            // list.
            return rows.mapIndexed { index, row -> row(index == 0, index == last, index == last, index + 1 == last) }
        }
    }
}
