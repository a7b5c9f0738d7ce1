package com.netease.buff.listing.creation.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.listing.router.MembershipRouter
import app.listing.sell.ItemSpacingDecoration
import app.listing.sell.ListingAdapter
import com.netease.buff.R
import com.netease.buff.core.BaseFragment
import com.netease.buff.databinding.FragmentListingListBinding
import extensions.setOnClick
import sell.ListingViewModel as SellListingViewModel

/**
 * The list step of the listing screen: the items of the listing, one [ListingAdapter] row each
 * (price, or for rent the daily price, days and deposit; note, coupon and bargain of an order being
 * repriced), stacked by goods when the user switches stacking on. Next takes what was entered and,
 * when every item is valid, moves on to the confirm step.
 */
class ListingListFragment : BaseFragment() {

    companion object {
        fun newInstance(): ListingListFragment = ListingListFragment()
    }

    /** Shared with the activity and the confirm step. */
    private val viewModel: SellListingViewModel by activityViewModels()

    private var binding: FragmentListingListBinding? = null

    private var adapter: ListingAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FragmentListingListBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        // The rows' coupon picker answers through the activity (see applyResultIntent).
        val adapter = ListingAdapter(requireContext(), viewModel, (requireActivity() as ListingActivity).getActivityLauncher(), initStack = false)
        this.adapter = adapter
        binding.items.layoutManager = LinearLayoutManager(requireContext())
        binding.items.adapter = adapter
        binding.items.addItemDecoration(ItemSpacingDecoration(requireContext(), adapter))
        // Stacking is offered when items share their goods.
        binding.stack.visibility = if (viewModel.priceChanged.value) View.VISIBLE else View.GONE
        binding.stack.setOnCheckedChangeListener { _, checked -> adapter.setStacked(checked) }
        binding.next.setText(R.string.listing_next)
        binding.next.setOnClick { next() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        adapter = null
    }

    /**
     * The coupon picker returned: the coupon picked (or none) goes to the item it was opened for
     * (the view model's search keyword holds its id), and the coupons it loaded replace the old.
     */
    fun applyResultIntent(data: Intent) {
        val adapter = adapter ?: return
        val result = MembershipRouter.parseResult(data)
        val item = viewModel.searchKeyword?.let { viewModel.findItemByUniqueId(it, adapter.isStacked()) } ?: return
        item.sellPricing().setFeeDiscountCouponId(if (result.type == MembershipRouter.CouponPickerResultType.SELECTED) result.coupon?.id else null)
        result.coupons?.let { viewModel.replaceCoupons(it) }
        adapter.notifyDataSetChanged()
    }

    private fun next() {
        val adapter = adapter ?: return
        val (position, validation) = adapter.validate()
        if (!validation.first) {
            toastLong(validation.second)
            position?.let { binding?.items?.scrollToPosition(it) }
            return
        }
        // What was entered on the stacked rows goes to their items.
        viewModel.syncStackedItems(isStackMode = adapter.isStacked())
        if (viewModel.flatInvalidIndexes.isNotEmpty()) {
            toastLong(getString(R.string.selling_price_invalid))
            return
        }
        viewModel.updateSummary(false)
        (requireActivity() as ListingActivity).showConfirmFragment()
    }
}
