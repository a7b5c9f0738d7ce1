/*
 * Hosts the bid detail bottom sheet: it builds a presenter fragment from the router arguments,
 * places it in the content container, and resizes that container whenever the presenter reports
 * its list height. Taps on the outside area or the close button do not hide anything directly;
 * they emit a close event, tagged with the presenter's listing id, into the activity-scoped view
 * model. Auction order ids received by this fragment go to the presenter only if it also
 * implements the callback.
 */
package com.netease.buff.fast_auction.ui.bid.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import app.auction.bid.AuctionOrderCallback
import app.auction.bid.MyBidRecordsEvent
import app.auction.bid.MyBidRecordsEventType
import app.auction.bid.MyBidRecordsViewModel
import com.netease.buff.core.BaseFragment
import com.netease.buff.databinding.BidDetailBottomSheetBinding
import com.netease.buff.widget.annotation.RouterFragment
import delegate.dimensionProperty
import router.BidDetailRouter
import sheet.DetailBottomSheetHost
import util.clamp
import util.dpToPx
import util.replaceFragment
import extensions.setOnClick

@RouterFragment
class BidDetailBottomSheetFragment() : BaseFragment(), DetailBottomSheetHost, AuctionOrderCallback {

    /**
     * Precondition: the arguments must hold a SupportedArgs under "_arg"; if they are missing or
     * of another type, the `!!` throws on first access.
     */
    private val args: BidDetailRouter.SupportedArgs by lazy {
        (requireArguments().getSerializable("_arg") as? BidDetailRouter.SupportedArgs)!!
    }

    /**
     * Scoped to the activity, so events emitted here reach any collector of the same activity's
     * view model.
     */
    private val viewModel: MyBidRecordsViewModel by activityViewModels()


    /**
     * Created on first access, which is either in onCreateView or in an earlier onAuctionOrderId
     * call.
     */
    val presenter by lazy {
        BidDetailPresenter.create(args)
    }

    /**
     * Lower bound for the list height, 268 dp converted to pixels.
     */
    val minRecyclerViewHeight: Int by dimensionProperty {
        resources.dpToPx(268)
    }

    /**
     * If the presenter does not implement AuctionOrderCallback, the id is dropped.
     */
    override fun onAuctionOrderId(auctionOrderId: String) {
        (presenter as? AuctionOrderCallback)?.onAuctionOrderId(auctionOrderId)
    }

    /**
     * Assigned in onCreateView; reading maxRecyclerViewHeight or resizing before then throws.
     */
    private lateinit var binding: BidDetailBottomSheetBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = BidDetailBottomSheetBinding.inflate(inflater, container, false)
        childFragmentManager.replaceFragment(binding.contentContainer.id, presenter)
        binding.outside.setOnClick {
            hideMyBidDetail()
        }
        binding.close.setOnClick {
            hideMyBidDetail()
        }
        return binding.root
    }

    // Space left for the list below the header and footer, never less than the minimum height.
    val maxRecyclerViewHeight: Int
        get() {
            // Example: root 800, header 100, footer 60 gives 640 available. Before layout all
            // heights are 0, so available is 0 and the minimum is used.
            val reserved = binding.header.height + binding.footer.height
            val available = binding.root.height - reserved
            return available.coerceAtLeast(minRecyclerViewHeight)
        }

    override fun onRecyclerViewHeightChanged(recyclerViewHeight: Int) {
        // maxRecyclerViewHeight is never below the minimum, so the bounds are never inverted.
        val clampedHeight = recyclerViewHeight.clamp(minRecyclerViewHeight, maxRecyclerViewHeight)
        // Assigning the params back is what makes the view pick up the new height and lay out
        // again.
        binding.contentContainer.layoutParams = binding.contentContainer.layoutParams.also {
            it.height = clampedHeight
        }
    }

    fun hideMyBidDetail() {
        launchOnUI {
            viewModel.eventFlow.emit(
                MyBidRecordsEvent(
                    MyBidRecordsEventType.CLICK_CLOSE_MY_BID_RECORDS_ENTRANCE,
                    presenter.listingId
                )
            )
        }
    }
}
