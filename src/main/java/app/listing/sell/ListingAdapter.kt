/*
 * Shows the listing items either one row per item (flat) or one row per stack, switching modes
 * through setStacked. While any item is under review, it inserts a label row before the reviewing
 * items and a text row at the end. Index helpers convert between view-model list indexes and
 * adapter positions by adding or removing those two rows, and getItemCount, getItemViewType and
 * onBindViewHolder must agree with them. Removal keeps the flat, stacked and pending lists in
 * step, then refreshes the price flags, the summary and the whole list. Each helper reads the
 * current mode and the view-model lists on every call.
 */
package app.listing.sell

import sell.ListingViewModel
import com.netease.buff.R
import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.like.formatDefaultCurrencyString
import com.netease.buff.listing.creation.ui.ListingItemView
import androidx.activity.result.ActivityResultLauncher
import recycler.StaticItemHolder
import ui.dialog.HighlightTextFormatter
import utils.inflate

class ListingAdapter(val context: Context, private val viewModel: ListingViewModel, private val getCouponLauncher: ActivityResultLauncher<Intent>, initStack: Boolean) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Current mode: true makes every position refer to stackedItems instead of flatItems.
     */
    private var stacked = false

    /**
     * Goes through setStacked so the view-model sync also runs; because the field starts false,
     * this call always goes past the early return.
     */
    init {
        if (initStack) {
            setStacked(true)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when(viewType) {
        1 -> {
            LabelHolder(parent.inflate(R.layout.sell_2_item_label) as TextView)
        }
        2 -> {
            TextHolder(parent.inflate(R.layout.sell_2_item_text) as TextView)
        }
        else -> {
            SellListingViewHolder(ListingItemView(parent.context), getCouponLauncher, viewModel)
        }
    }

    fun isStacked(): Boolean {
        return stacked
    }

    /**
     * Returns early when nothing changes. The view model is synced with the mode still in effect,
     * then the field switches and the whole list redraws, since the row count and positions differ
     * between modes.
     */
    fun setStacked(stack: Boolean) {
        if (stack == stacked) {
            return
        }

        viewModel.syncStackedItems(stacked)

        stacked = stack

        notifyDataSetChanged()
    }

    @Suppress("DEPRECATION")
    fun getDisplayPositions() = mutableListOf<Int>().apply {
        if (stacked) {
            viewModel.stackedInvalidIndexes.forEach {
                add(toAdapterPosition(it))
            }
        } else {
            viewModel.flatInvalidIndexes.forEach {
                add(toAdapterPosition(it))
            }
        }

        notifyDataSetChanged()
    }

    /**
     * Stops at the first invalid item in the current mode and returns its adapter position, false
     * and its message, using a generic error string when no resource id is given. With no invalid
     * item it returns null, true and an empty string.
     */
    @Suppress("DEPRECATION")
    fun validate(): Pair<Int?, Pair<Boolean, String>> {
        (if (stacked) viewModel.stackedItems else viewModel.flatItems).forEachIndexed { index, item ->
            val validation = item.validate()
            val valid = validation.first
            val resId = validation.second

            if (!valid) {
                return toAdapterPosition(index) to (false to context.getString(resId ?: R.string.sell_2_error_4))
            }
        }

        return null to (true to "")
    }

    /**
     * In stacked mode, walks the stacks subtracting each count from flattenIndex + 1; the first
     * stack that brings it to zero or below holds the flat item. Example: counts 2 and 3 with
     * flattenIndex 2 give 3 - 2 = 1, then 1 - 3 = -2, so stack index 1. Flat mode maps the index
     * directly.
     */
    fun toPosition(flattenIndex: Int): Int {
        if (stacked) {
            var flattenIndex = flattenIndex + 1

            var position = -1
            viewModel.stackedItems.forEachIndexed { index, item ->
                flattenIndex -= item.count()

                if (position == -1 && flattenIndex <= 0) {
                    position = index
                    // This only ends the current iteration; later stacks are still visited, but
                    // the -1 check keeps the first match.
                    return@forEachIndexed
                }
            }

            // If no stack reaches zero, position stays -1 and is passed to toAdapterPosition as it
            // is.
            return toAdapterPosition(position)
        }

        return toAdapterPosition(flattenIndex)
    }

    /**
     * The footer text row is the last row whenever something is under review.
     */
    fun getFooterPosition(): Int {
        return if (hasSelection()) {
            itemCount - 1
        } else {
            -1
        }
    }

    /**
     * Reviewing entries come after all the others, so the label sits right after the non-reviewing
     * ones. Example: 5 flat items with 2 reviewing put the label at 3. Stacked mode subtracts
     * stackedPendingItems instead.
     */
    fun getSeparatorPosition(): Int {
        return if (hasSelection()) {
            val itemCounts = if (stacked) {
                viewModel.stackedItems.size - viewModel.stackedPendingItems.size
            } else {
                viewModel.flatItems.size - viewModel.reviewingItems.size
            }
            itemCounts
        } else {
            -1
        }
    }

    /**
     * Decided by reviewingItems in both modes.
     */
    fun hasSelection(): Boolean {
        return viewModel.reviewingItems.isNotEmpty()
    }

    /**
     * Looks up the asset in the current mode's list and rebinds its row, adding one for reviewing
     * entries because they sit after the label row.
     */
    fun scrollToAsset(assetId: String) {
        if (stacked) {
            val position = viewModel.stackedItems.indexOfFirst {
                it.detail().asset().assetId() == assetId
            }

            if (position != -1) {
                if (viewModel.stackedItems[position].isReviewing()) {
                    notifyItemChanged(position + 1)
                } else {
                    notifyItemChanged(position)
                }
            }
        } else {
            val position = viewModel.flatItems.indexOfFirst {
                it.detail().asset().assetId() == assetId
            }

            if (position != -1) {
                if (viewModel.flatItems[position].isReviewing()) {
                    notifyItemChanged(position + 1)
                } else {
                    notifyItemChanged(position)
                }
            }
        }
    }

    /**
     * The label and footer rows hold no data, so removing them does nothing.
     */
    fun removeAt(adapterPosition: Int) {
        if (hasSelection()) {
            if (adapterPosition == getSeparatorPosition() || adapterPosition == getFooterPosition()) {
                return
            }
        }

        val position = toDataPosition(adapterPosition)

        // Removing a stack also removes its pending stack entry and every flat item with the same
        // stackKey, along with their pending entries, so both views hold the same items.
        if (stacked) {
            val stackedItem = viewModel.removeStackedItemAt(position)

            if (stackedItem.isReviewing()) {
                // reviewing item
                val stackedPendingItem = viewModel.stackedPendingItems.find { it.stackKey() == stackedItem.stackKey() }
                stackedPendingItem?.let {
                    viewModel.removeStackedPendingItem(it)
                }
            }

            val removedFlatItems = viewModel.flatItems.filter { it.stackKey() == stackedItem.stackKey() }
            removedFlatItems.forEach {
                viewModel.removeFlatItem(it)

                if (it.isReviewing()) {
                    // reviewing item
                    viewModel.removePendingItem(it)
                }
            }

            // An empty list is marked submittable.
            if (viewModel.stackedItems.isEmpty()) {
                viewModel.submittable.setValue(true)
            }

        } else {
            // Removing one flat item also takes it out of pending and lowers the matching pending
            // stack's count by one, dropping that stack when the count reaches zero.
            val flatItem = viewModel.removeFlatItemAt(position)

            if (flatItem.isReviewing()) {
                // reviewing item

                viewModel.removePendingItem(flatItem)

                val stackedPendingItem = viewModel.stackedPendingItems.find { it.stackKey() == flatItem.stackKey() }
                stackedPendingItem?.let {
                    it.setCount(it.count() - 1)

                    if (it.count() <= 0) {
                        viewModel.removeStackedPendingItem(it)
                    }
                }
            }

            if (viewModel.flatItems.isEmpty()) {
                viewModel.submittable.setValue(true)
            }
        }

        // Refreshes the price flags and the summary for the current mode; a full redraw follows
        // because the label and footer positions may have moved.
        viewModel.updatePriceChanged()

        viewModel.updateSummary(stacked)

        notifyDataSetChanged()
    }

    /**
     * Turns an adapter position into a list index. Example: 5 flat items with 2 reviewing put the
     * label at 3 and the footer at 6, so rows 4 and 5 become indexes 3 and 4.
     */
    fun toDataPosition(position: Int): Int {
        var position = position

        if (hasSelection()) {
            @Suppress("DEPRECATION")
            if (position >= getFooterPosition()) {
                position -= 2
            } else if (position >= getSeparatorPosition()) {
                position -= 1
            }
        }

        return position
    }

    /**
     * Inverse of toDataPosition: indexes from the label position onward skip the label. In the
     * same example, indexes 3 and 4 map back to rows 4 and 5.
     */
    @Suppress("DEPRECATION")
    fun toAdapterPosition(position: Int): Int {
        var position = position

        if (hasSelection()) {
            @Suppress("DEPRECATION")
            if (position >= getSeparatorPosition()) {
                if (position < getFooterPosition()) {
                    position += 1
                } else {
                    position += 2
                }
            }
        }

        return position
    }

    /**
     * The current list size, plus the label and footer rows while something is under review.
     */
    override fun getItemCount(): Int {
        var count: Int

        if (stacked) {
            count = viewModel.stackedItems.size

            if (hasSelection()) {
                count += 2
            }
        } else {
            count = viewModel.flatItems.size

            if (hasSelection()) {
                count += 2
            }
        }

        return count
    }

    /**
     * 1 is the label and 2 is the footer text, matching onCreateViewHolder; every other row is an
     * item.
     */
    override fun getItemViewType(position: Int): Int {
        @Suppress("DEPRECATION")
        return if (hasSelection()) {
            when {
                position == getSeparatorPosition() -> 1
                position == getFooterPosition() -> 2
                else -> 0
            }
        } else {
            0
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        @Suppress("DEPRECATION")
        if (hasSelection()) {
            if (position == getSeparatorPosition()) {
                (holder as LabelHolder).setText(context.getString(R.string.sell_2_reviewing))
            } else if (position == getFooterPosition()) {
                (holder as TextHolder).setText(HighlightTextFormatter.format(
                        context.getString(R.string.sell_2_reviewing_text, if (viewModel.stackedPendingItems.size == 1) {
                            // With exactly one pending stack, the footer includes its formatted
                            // price, or an empty string when the price is null; otherwise a
                            // generic wording is used.
                            viewModel.stackedPendingItems[0].detail().pricing().price()?.let {
                                formatDefaultCurrencyString(it)
                            } ?: ""
                        } else {
                            context.getString(R.string.sell_2_reviewing_items)
                        })
                ))
            } else {
                // The second argument marks the last item row: with the label and footer present,
                // the last list index equals the footer position minus 2.
                val dataPosition = toDataPosition(position)
                (holder as SellListingViewHolder).bindListing((if (stacked) viewModel.stackedItems else viewModel.flatItems)[dataPosition],
                        dataPosition == getFooterPosition() - 2, stacked)
            }
        } else {
            (holder as SellListingViewHolder).bindListing((if (stacked) viewModel.stackedItems else viewModel.flatItems)[position],
                    position == getItemCount() - 1, stacked)
        }
    }

    companion object

    class LabelHolder(private val textView: TextView) : RecyclerView.ViewHolder(textView), StaticItemHolder {
        fun setText(text: String) {
            textView.text = text
        }
    }

    class TextHolder(private val textView: TextView) : RecyclerView.ViewHolder(textView), StaticItemHolder {
        fun setText(text: CharSequence) {
            textView.text = text
        }
    }
}
