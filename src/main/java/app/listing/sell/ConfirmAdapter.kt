/*
 * Builds a confirmation list from ListingViewModel. It shows up to two summary rows at the top,
 * then the flat items that are not pending, then a reviewing label, the pending items and a
 * closing text row. Every position is recomputed on each call from the view model's lists and its
 * price-error flag. The header, section and footer helpers must therefore stay consistent with
 * getItemCount, getItemViewType and onBindViewHolder. View types 1 to 4 become label, text, value
 * summary and profit summary rows; any other type becomes an item row.
 */
package app.listing.sell

import sell.ListingViewModel
import com.netease.buff.R
import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.like.formatDefaultCurrencyString
import com.netease.buff.listing.creation.ui.ListingItemConfirmView
import com.netease.buff.databinding.SummaryBinding
import recycler.StaticItemHolder
import ui.dialog.HighlightTextFormatter
import utils.inflate
import util.layoutInflater

class ConfirmAdapter(val context: Context, val viewModel: ListingViewModel)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The numbers must match those returned by getItemViewType; type 0 and any unknown value fall
     * through to an item row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> LabelHolder(parent.inflate(R.layout.sell_2_item_label) as TextView)
            2 -> TextHolder(parent.inflate(R.layout.sell_2_item_text) as TextView)
            3 -> ValueSummaryHolder(SummaryBinding.inflate(parent.layoutInflater(), parent, false), viewModel)
            4 -> ProfitSummaryHolder(SummaryBinding.inflate(parent.layoutInflater(), parent, false), viewModel)
            else -> ListingItemViewHolder(ListingItemConfirmView(parent.context), viewModel)
        }
    }

    /**
     * Counts the summary rows, one for the value summary and one for the profit summary, so the
     * result is 0, 1 or 2.
     */
    fun getHeaderCount(): Int {
        var count = 0
        if (allItemsValid()) {
            count++
        }

        if (hasFlaggedItems()) {
            count++
        }

        return count
    }

    /**
     * The value summary always comes first when it is shown; -1 means no row and never equals a
     * real adapter position.
     */
    fun getHeaderPosition(): Int {
        return if (!viewModel.isPriceErrorShown && allItemsValid()) {
            0
        } else {
            -1
        }
    }

    /**
     * The profit summary follows the value summary: it takes position 1 when both are shown and 0
     * when it is shown alone.
     */
    fun getActionPosition(): Int {
        return if (!viewModel.isPriceErrorShown && hasFlaggedItems()) {
            if (allItemsValid()) {
                1
            } else {
                0
            }
        } else {
            -1
        }
    }

    /**
     * The label row comes after the headers and after the items that are not pending. Example: 2
     * headers, 5 flat items and 2 pending give 2 + (5 - 2) = 5.
     */
    fun getSectionPosition(): Int {
        return if (hasItems()) {
            getHeaderCount() + (viewModel.flatItems.size - viewModel.pendingItems.size)
        } else {
            -1
        }
    }

    fun getFooterPosition(): Int {
        return if (hasItems()) {
            itemCount - 1
        } else {
            -1
        }
    }

    /**
     * The pending rows, the label and the footer exist only when something is pending and no price
     * error is shown.
     */
    fun hasItems(): Boolean {
        return viewModel.pendingItems.isNotEmpty() && !viewModel.isPriceErrorShown
    }

    /**
     * When the listing type shows no summary, this is true without looking at any items, so the
     * value summary row appears whenever no price error is shown.
     */
    fun allItemsValid() = !viewModel.isPriceErrorShown && if (viewModel.listingType.showsSummary()) {
        viewModel.flatItems.isNotEmpty() && viewModel.flatItems.any { it.isValid() }
    } else {
        true
    }

    /**
     * Needs at least one flagged item; when the type shows no summary, the profit row is never
     * shown.
     */
    fun hasFlaggedItems() = !viewModel.isPriceErrorShown && if (viewModel.listingType.showsSummary()) {
        viewModel.flatItems.isNotEmpty() && viewModel.flatItems.any { it.isFlagged() }
    } else {
        false
    }

    /**
     * Flat items, plus the summary rows, plus the label and footer when hasItems. Example: 5
     * items, 2 headers and pending items present give 5 + 2 + 2 = 9 rows, with the footer at 8.
     */
    override fun getItemCount(): Int {
        return viewModel.flatItems.size + getHeaderCount() + if (hasItems()) {
            2
        } else {
            0
        }
    }

    /**
     * The section and footer positions are checked before the header ones. Without pending rows
     * those positions are -1, so the second branch leaves them out entirely.
     */
    override fun getItemViewType(position: Int): Int {
        return if (hasItems()) {
            when (position) {
                getSectionPosition() -> {
                    1
                }
                getFooterPosition() -> {
                    2
                }
                getHeaderPosition() -> {
                    3
                }
                getActionPosition() -> {
                    4
                }
                else -> {
                    0
                }
            }
        } else {
            when (position) {
                getHeaderPosition() -> {
                    3
                }
                getActionPosition() -> {
                    4
                }
                else -> {
                    0
                }
            }
        }
    }

    /**
     * Maps an adapter row to a flatItems index by removing the headers, plus the label for rows at
     * or after it, plus the footer for rows at or after that. Example: with 2 headers and the
     * label at 5, row 2 becomes 0 and row 6 becomes 6 - 2 - 1 = 3.
     */
    private fun toDataPosition(position: Int): Int {
        return if (hasItems()) {
            when {
                position >= getFooterPosition() -> {
                    position - getHeaderCount() - 2
                }
                position >= getSectionPosition() -> {
                    position - getHeaderCount() - 1
                }
                else -> {
                    position - getHeaderCount()
                }
            }
        } else {
            position - getHeaderCount()
        }
    }

    /**
     * Finds the asset in flatItems and asks the RecyclerView to rebind its row. The row index adds
     * the header count, and reviewing items add one more for the label row before them.
     */
    fun scrollToAsset(assetId: String) {
        val position = viewModel.flatItems.indexOfFirst {
            it.orderInfo().asset().assetId() == assetId
        }

        if (position != -1) {
            if (viewModel.flatItems[position].isReviewing()) {
                notifyItemChanged(position + 1 + getHeaderCount())
            } else {
                notifyItemChanged(position + getHeaderCount())
            }
        }
    }

    /**
     * The branch order mirrors getItemViewType, so each cast matches the holder created for that
     * position's view type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (hasItems()) {
            when (position) {
                getSectionPosition() -> {
                    (holder as LabelHolder).setText(context.getString(R.string.sell_2_reviewing))
                }
                getFooterPosition() -> {
                    (holder as TextHolder).setText(HighlightTextFormatter.format(
                            context.getString(R.string.sell_2_reviewing_text, if (viewModel.stackedPendingItems.size == 1) {
                                // With exactly one pending stack, the footer shows that stack's
                                // formatted price text; otherwise it uses a generic wording.
                                viewModel.stackedPendingItems[0].sellPricing().priceText().let {
                                    formatDefaultCurrencyString(it)
                                } ?: ""
                            } else {
                                context.getString(R.string.sell_2_reviewing_items)
                            })
                    ))
                }
                getHeaderPosition() -> {
                    (holder as ValueSummaryHolder).bindSummary()
                }
                getActionPosition() -> {
                    (holder as ProfitSummaryHolder).bindSummary()
                }
                else -> {
                    (holder as ListingItemViewHolder).updateByState(viewModel.flatItems[toDataPosition(position)])
                }
            }
        } else {
            // Without pending rows only the summary rows and plain items remain, and
            // toDataPosition just subtracts the header count.
            when (position) {
                getHeaderPosition() -> {
                    (holder as ValueSummaryHolder).bindSummary()
                }
                getActionPosition() -> {
                    (holder as ProfitSummaryHolder).bindSummary()
                }
                else -> {
                    (holder as ListingItemViewHolder).updateByState(viewModel.flatItems[toDataPosition(position)])
                }
            }
        }
    }

    companion object

    /**
     * Plain text row used for the reviewing label.
     */
    class LabelHolder(private val textView: TextView) : RecyclerView.ViewHolder(textView), StaticItemHolder {
        fun setText(text: String) {
            textView.text = text
        }
    }

    /**
     * Takes a CharSequence so the formatter's result for the footer is set as it is.
     */
    class TextHolder(private val textView: TextView) : RecyclerView.ViewHolder(textView), StaticItemHolder {
        fun setText(text: CharSequence) {
            textView.text = text
        }
    }
}
