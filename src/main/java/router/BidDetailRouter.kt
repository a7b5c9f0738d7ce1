package router

import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.auction.bid.MyBidRecordsEventType
import app.auction.bid.MyBidRecordsViewModel
import com.netease.buff.core.BuffActivity
import com.netease.buff.fast_auction.ui.bid.detail.BidDetailBottomSheetFragment
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import java.io.Serializable

/**
 * Opens the sheet of the buyer's own bids on one auction over the current screen, and closes it
 * when the sheet asks to.
 */
object BidDetailRouter {

    /** The auction order [auctionOrderId] of [game] whose bids the sheet lists. */
    data class SupportedArgs(val game: String, val auctionOrderId: String) : Serializable

    private const val TAG = "bid_detail"

    fun newFragment(args: SupportedArgs): BidDetailBottomSheetFragment =
        BidDetailBottomSheetFragment().apply { arguments = bundleOf("_arg" to args) }

    fun show(activity: BuffActivity, game: String, auctionOrderId: String) {
        val fm = activity.supportFragmentManager
        fm.findFragmentByTag(TAG)?.let { fm.beginTransaction().remove(it).commitNow() }
        fm.beginTransaction()
            .add(android.R.id.content, newFragment(SupportedArgs(game, auctionOrderId)), TAG)
            .commit()
        val viewModel = ViewModelProvider(activity)[MyBidRecordsViewModel::class.java]
        activity.lifecycleScope.launch {
            viewModel.eventFlow.first {
                it.eventType == MyBidRecordsEventType.CLICK_CLOSE_MY_BID_RECORDS_ENTRANCE && it.auctionOrderId == auctionOrderId
            }
            fm.findFragmentByTag(TAG)?.let { fm.beginTransaction().remove(it).commit() }
        }
    }
}
