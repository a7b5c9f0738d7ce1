/*
 * Drives the confirmation screen that lists the pending items and submits them as either a price
 * change or a new sell order. The fragment reads everything from the activity-scoped
 * ListingViewModel and shows `flatItems` through ConfirmAdapter. The confirm button runs
 * `sellOrChangePrice` on the UI coroutine scope. The request itself runs on the IO context. On
 * full success the result list is filled, dependent pages are marked dirty and the activity
 * finishes. On partial failure the error messages are merged into the list and the screen switches
 * to a result view. A remark receiver is registered in `onViewCreated` and unregistered in
 * `onDestroyView`, so each view lifetime holds exactly one registration.
 */
package com.netease.buff.listing.creation.ui

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui2.ViewSlideAnimator
import listener.SafeClickListener
import com.netease.buff.core.BaseFragment
import com.netease.buff.core.network.MessageResult
import com.netease.buff.R
import com.netease.buff.listing.creation.network.response.ChangeOrderPricesResponse
import com.netease.buff.listing.creation.network.response.SellResponse
import com.netease.buff.market.model.sell.ListingResultInfo
import com.netease.buff.databinding.FragmentListingConfirmBinding
import decoration.DividerDecoration
import app.resources.ColorRes
import app.resources.DimenRes
import util.colorOf
import util.dimenPx
import extensions.exhaustive
import extensions.setOnClickListenerThrottled
import extensions.withIOContext
import app.sell2.ListingItem
import kotlinx.coroutines.delay
import app.listing.sell.ConfirmAdapter
import app.listing.sell.SectionHeaderDecoration2
import sell.ListingViewModel as SellListingViewModel
import order.OrderMode
import refresh.RefreshManager
import remark.RemarkManager
import app.endpoints.OkResult
import app.listing.router.ListingCreationRouter.ListingType as ListingMode

class ListingConfirmFragment : BaseFragment() {

    companion object {
        fun newInstance(): ListingConfirmFragment = ListingConfirmFragment()
    }

    /**
     * Scoped to the activity, so the list fragment and this fragment share the same items, mode
     * flags and session.
     */
    private val viewModel: SellListingViewModel by activityViewModels()
    /**
     * Inflated once per fragment and returned from every `onCreateView`, so a recreated view
     * reuses the same views and whatever adapter is already attached.
     */
    val binding: FragmentListingConfirmBinding by lazy { FragmentListingConfirmBinding.inflate(layoutInflater) }
    private val layoutManager by lazy { LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false) }
    val adapter by lazy { ConfirmAdapter(requireActivity(), viewModel) }
    /**
     * When a remark changes for an asset, scrolls the list so that asset's row is shown.
     */
    private val remarkReceiver: RemarkManager.Receiver by lazy {
        object : RemarkManager.Receiver() {
            override fun onRemarkChanged(assetId: String) {
                adapter.scrollToAsset(assetId)
            }
        }
    }

    /**
     * Submits `listingInfos`, then either finishes the activity on full success or turns the
     * screen into a result list that shows per-item errors.
     */
    private fun sellOrChangePrice(listingInfos: List<ListingItem>) = launchOnUI {
        // Raised for the duration of the request and lowered on both the failure and the success
        // path.
        viewModel.isSellSide = true
        val result = withIOContext { listingInfos.sellOrChangePriceRequest(viewModel) }
        // A MessageResult means the whole request failed: the button shows failure, a toast shows
        // the message, and nothing else changes.
        val data = when (result) {
            is MessageResult -> {
                showError(result.message)
                viewModel.isSellSide = false
                return@launchOnUI
            }

            is OkResult -> {
                result.data
            }
        }
        viewModel.isSellSide = false
        viewModel.isCompact = true
        // The response type depends on the mode, so the cast must match the request built in
        // `sellOrChangePriceRequest` for the same `isSellMode` value.
        val errors = if (viewModel.isSellMode) {
            (data as ChangeOrderPricesResponse).errorMessages()
        } else {
            (data as SellResponse).errorMessages()
        }
        // Rebuilds the result list with only the items the server reported no error for, matched
        // by asset id or by sell-order id. For example, three items with one asset id in `errors`
        // leave two result entries.
        viewModel.resultInfo.results.clear()
        viewModel.resultInfo.results.addAll(listingInfos.filterNot {
            errors.containsKey(it.orderInfo().asset().assetId()) || errors.containsKey(it.orderInfo().sellOrder()?.id.orEmpty())
        }.map {
            // As a side effect, items without remarks enabled get their order note cleared while
            // they are mapped.
            if (!it.isRemarkEnabled()) {
                it.setOrderNote("")
            }
            val goods = it.orderInfo().goods().goods()?.goods
            ListingResultInfo.ListingResultData(
                it.orderInfo().asset().assetId(), it.sellPricing().price(), goods?.name.orEmpty(), goods?.iconUrl.orEmpty(), goods?.tags?.values?.map { tag -> tag.displayName }
            )
        })
        // Marks the other screens whose contents this submission changes, so they reload; which
        // pages depend on the order mode and on `isSellMode`, and PACKAGE marks none.
        when (viewModel.sellType) {
            OrderMode.MANUAL, OrderMode.MANUAL_P2P -> {
                if (viewModel.isSellMode) {
                    RefreshManager.markDirty(
                        RefreshManager.Page.SHELF_MANUAL,
                        RefreshManager.Page.SHELF_LEASE,
                        RefreshManager.Page.BARGAIN,
                        RefreshManager.Page.MARKET_GOODS_SELLING,
                        RefreshManager.Page.MARKET_SELLING_LIST
                    )
                } else {
                    RefreshManager.markDirty(
                        RefreshManager.Page.INVENTORY,
                        RefreshManager.Page.SHELF_MANUAL,
                        RefreshManager.Page.SHELF_LEASE,
                        RefreshManager.Page.MARKET_SELLING_LIST
                    )
                }
            }

            OrderMode.AUTO -> {
                if (viewModel.isSellMode) {
                    RefreshManager.markDirty(
                        RefreshManager.Page.SHELF_DEPOSIT,
                        RefreshManager.Page.BARGAIN,
                        RefreshManager.Page.MARKET_GOODS_SELLING,
                        RefreshManager.Page.MARKET_SELLING_LIST
                    )
                } else {
                    RefreshManager.markDirty(
                        RefreshManager.Page.BACKPACK,
                        RefreshManager.Page.SHELF_DEPOSIT,
                        RefreshManager.Page.MARKET_SELLING_LIST
                    )
                }
            }

            OrderMode.PACKAGE -> {}
        }.exhaustive
        // No per-item errors: the button shows success and a toast reports the size of
        // `flatItems`, then after 600 ms the host activity finishes with a result.
        if (errors.isEmpty()) {
            binding.confirm.success()
            toastLong(
                getString(
                    if (viewModel.isSellMode) {
                        R.string.listing_change_price_success
                    } else {
                        R.string.listing_sell_success
                    }, viewModel.flatItems.size.toString()
                )
            )
            delay(600)
            (requireActivity() as ListingActivity).finishWithResult()
            return@launchOnUI
        }
        // Partial failure: errors are written into the view model's items and the whole list is
        // redrawn before scrolling to the top.
        viewModel.applyErrorMessages(errors)
        adapter.notifyDataSetChanged()
        layoutManager.smoothScrollToPosition(binding.itemsRecycler, null, 0)
        // Polls every 100 ms until the first visible row is at or above position 0, then slides
        // the sell bar away; the poll stops if the fragment is finishing.
        val handler = Handler()
        handler.postDelayed(object : Runnable {
            override fun run() {
                if (finishing) return
                if (layoutManager.findFirstVisibleItemPosition() <= 0) {
                    ViewSlideAnimator.hideWithSlide(binding.sellBar, 8)
                } else {
                    handler.postDelayed(this, 100L)
                }
            }

        }, 100L)
        binding.itemsRecycler.adapter = adapter
        delay(100)
        // After a short delay the toolbar switches to the result title, chosen by sell versus rent
        // listing type.
        binding.toolbar.setTitle(
            if (viewModel.listingType.isSell()) {
                getString(R.string.listing_result_title_sell)
            } else {
                getString(R.string.listing_result_title_rent)
            }
        )
    }

    private fun submitListings(listingInfos: List<ListingItem>) {
        if (viewModel.isSellMode) {
            sellOrChangePrice(listingInfos)
            return
        }
        sellOrChangePrice(listingInfos)
    }

    /**
     * Puts the confirm button into its failure state and shows the message as a long toast.
     */
    private fun showError(msg: String) {
        binding.confirm.failure()
        toastLong(msg)
    }

    fun registerRemarkReceiver() {
        RemarkManager.register(remarkReceiver)
    }

    fun unregisterRemarkReceiver() {
        RemarkManager.unregister(remarkReceiver)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        unregisterRemarkReceiver()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()
        setupRecyclerView()
        setupCancelButton()

        registerRemarkReceiver()
    }

    /**
     * Cancel returns to the list; confirm shows a loading state and submits every item in
     * `flatItems`, with the label chosen by mode.
     */
    fun setupCancelButton() {
        binding.cancel.setOnClickListenerThrottled { exitToList() }
        if (viewModel.isSellMode) {
            binding.confirm.text = getString(R.string.listing_confirm_change_price)
        } else {
            binding.confirm.text = getString(R.string.listing_confirm_sell)
        }
        binding.confirm.setOnClickListener(object : SafeClickListener() {
            override fun onDebouncedClick(v: View) {
                binding.confirm.loading()
                submitListings(viewModel.flatItems)
            }
        })
    }

    fun setupRecyclerView() {
        // Decorations are added only while no adapter is attached, so running this again on the
        // reused binding does not stack duplicate decorations.
        if (binding.itemsRecycler.adapter == null) {
            binding.itemsRecycler.addItemDecoration(SectionHeaderDecoration2(requireActivity(), viewModel, adapter))
            binding.itemsRecycler.addItemDecoration(DividerDecoration(resources, dimenPx(DimenRes.dividerSize), colorOf(ColorRes.dividerColor)))
        }
        binding.itemsRecycler.layoutManager = layoutManager
        binding.itemsRecycler.adapter = adapter
        binding.itemsRecycler.smoothScrollToPosition(0)
    }

    /**
     * Sets the title from the listing type; LISTING_FAST_AUCTION throws IllegalStateException, so
     * that type must not reach this screen.
     */
    fun setupToolbar() {
        binding.toolbar.setTitle(
            when (viewModel.listingType) {
                ListingMode.LISTING_SELL ->
                    getString(R.string.listing_title_sell)

                ListingMode.LISTING_RENT ->
                    getString(R.string.listing_title_rent)

                ListingMode.CHANGE_PRICE_SELL, ListingMode.CHANGE_PRICE_RENT ->
                    getString(R.string.listing_title_change_price)

                ListingMode.LISTING_FAST_AUCTION ->
                    error("this branch should've been filtered")
            }
        )
        binding.toolbar.setOnDrawerClickListener {
            exitToList()
        }
        (requireActivity() as ListingActivity).bindAnnouncement(binding.announcement, binding.hint)
    }

    /**
     * Does nothing while the view model reports busy, and also does nothing if the host is not a
     * ListingActivity.
     */
    fun exitToList() {
        if (viewModel.isBusy()) return
        (requireActivity() as? ListingActivity)?.showListFragment()
    }

}
