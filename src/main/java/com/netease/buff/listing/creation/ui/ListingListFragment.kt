package com.netease.buff.listing.creation.ui

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.activityViewModels
import app.sell2.ListingItem
import com.netease.buff.R
import com.netease.buff.core.BaseFragment
import com.netease.buff.databinding.FragmentListingListBinding
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import extensions.setOnClick
import sell.ListingViewModel as SellListingViewModel

/**
 * The list step of the listing screen: the items of the listing with a price field each (and, for
 * an item listed for rent, its daily price, deposit and longest rent). Next takes what was typed
 * and, when every item is valid, moves on to the confirm step.
 */
class ListingListFragment : BaseFragment() {

    companion object {
        fun newInstance(): ListingListFragment = ListingListFragment()
    }

    /** Shared with the activity and the confirm step. */
    private val viewModel: SellListingViewModel by activityViewModels()

    private var binding: FragmentListingListBinding? = null

    /** One price field per flat item, in the order of the items. */
    private val priceInputs = mutableListOf<Pair<ListingItem, EditText>>()

    /** The rent fields of the items listed for rent: daily price, deposit and longest rent. */
    private val rentInputs = mutableListOf<Pair<ListingItem, List<EditText>>>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FragmentListingListBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        binding.next.setText(R.string.listing_next)
        binding.next.setOnClick { next() }
        bindItems()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        priceInputs.clear()
        rentInputs.clear()
    }

    /** A page started from this step returned: its changes are in the items, so the rows are drawn again. */
    fun applyResultIntent(data: Intent) {
        bindItems()
    }

    private fun bindItems() {
        val binding = binding ?: return
        binding.items.removeAllViews()
        priceInputs.clear()
        rentInputs.clear()
        viewModel.flatItems.forEach { item ->
            val goods = item.orderInfo().goods().goods()?.goods
            val goodsView = GoodsItemFullWidthView(requireContext())
            goods?.let {
                goodsView.setIcon(it.iconUrl)
                goodsView.setName(it.name)
            }
            binding.items.addView(goodsView)
            if (item.isSellEnabled()) {
                val input = numberInput(R.string.selling_price_hint, item.sellPricing().priceText(), decimal = true)
                // Items under review can't be changed.
                input.isEnabled = !item.isReviewing()
                binding.items.addView(input)
                priceInputs.add(item to input)
            }
            if (item.isRentEnabled()) {
                val rent = item.rentPricing().input()
                val fields = listOf(
                    numberInput(R.string.listing_rent_price_hint, rent.rentPriceText(), decimal = true),
                    numberInput(R.string.listing_rent_deposit_hint, rent.reservePriceText(), decimal = true),
                    numberInput(R.string.listing_rent_days_hint, rent.maxPrice()?.toString(), decimal = false),
                )
                fields.forEach {
                    it.isEnabled = !item.isReviewing()
                    binding.items.addView(it)
                }
                rentInputs.add(item to fields)
            }
        }
    }

    private fun numberInput(hint: Int, text: String?, decimal: Boolean): EditText = EditText(requireContext()).apply {
        inputType = if (decimal) InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL else InputType.TYPE_CLASS_NUMBER
        setHint(hint)
        setText(text.orEmpty())
    }

    private fun next() {
        priceInputs.forEach { (item, input) -> item.sellPricing().priceText = input.text.toString().trim() }
        rentInputs.forEach { (item, fields) ->
            val rent = item.rentPricing().input()
            rent.rentPriceText = fields[0].text.toString().trim()
            rent.reservePriceText = fields[1].text.toString().trim()
            rent.maxPrice = fields[2].text.toString().trim().toIntOrNull()
        }
        if (viewModel.flatInvalidIndexes.isNotEmpty()) {
            toastLong(getString(R.string.selling_price_invalid))
            return
        }
        viewModel.syncStackedItems(isStackMode = false)
        viewModel.updateSummary(false)
        (requireActivity() as ListingActivity).showConfirmFragment()
    }
}
