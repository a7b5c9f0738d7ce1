/*
 * Shows one filter category as a titled grid of choices in a RecyclerView, optionally with an
 * entry row above it. bindCategory chooses a column count with calculateColumnCount and installs a
 * GridLayoutManager, an adapter and fresh item decorations. The span lookup and
 * ChoiceItemDecoration both use mapPositionToGroup to turn flat adapter positions into a group
 * index and a position within that group. Both therefore depend on the same column count and the
 * same group sizes. The span lookup reads its category from filterPageInfo, which bindCategory
 * stores before it creates the grid.
 */
package com.netease.buff.market.filters.ui.text

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import appcontext.AppContextHolder
import app.listing.router.CollectionNavigator
import app.market.filterconfig.FilterCategoryWrapper
import app.resources.primary.ResourceIdsB
import app.resources.primary.ResourceIdsC
import app.resources.primary.ResourceIdsE
import app.search.filter.FilterChoiceListener
import extensions.activity
import app.utils.animateVisibility
import util.dpToPx
import util.drawableOf
import extensions.hide
import util.layoutInflater
import util.lazyValue
import extensions.setClickListener
import extensions.show
import decoration.DividerDecoration
import com.netease.buff.databinding.TextChoicesBinding
import com.netease.buff.databinding.TopEntryBinding
import com.netease.buff.market.search.filter.FilterPageInfo
import com.netease.buff.market.search.model.Choice
import com.netease.buff.market.search.model.FilterCategory
import com.netease.buff.market.search.model.FilterGroup
import kotlin.math.max

class TextChoicesView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {

        /**
         * Pixel sizes converted from dp, computed lazily on first use from the application
         * resources.
         */
        private val MIN_ITEM_WIDTH by lazyValue { AppContextHolder.get().resources.dpToPx(64) }
        private val HORIZONTAL_GAP by lazyValue { AppContextHolder.get().resources.dpToPx(8) }
        private val VERTICAL_GAP by lazyValue { AppContextHolder.get().resources.dpToPx(10) }

        val horizontalGap: Int
            get() {
                return HORIZONTAL_GAP
            }

        val verticalGap: Int
            get() {
                return VERTICAL_GAP
            }

        val minItemWidth: Int
            get() {
                return MIN_ITEM_WIDTH
            }

        /**
         * Sets the cell width from the widest grid-choice label plus padding, and the most columns
         * from how many such cells fit the width, capped by the largest grid group. At two or
         * fewer columns it returns that count, but never less than 1. Otherwise it returns the
         * smallest count from 2 upward whose total rows fit in 80% of availableHeight, or the
         * maximum if none fits.
         */
        internal fun calculateColumnCount(config: FilterCategory, referenceItemView: TextView, availableWidth: Int, availableHeight: Int): Int {
            val textPaint = referenceItemView.paint
            var maxCharWidth = 0
            // Tracks the largest grid group size and starts at 2, so the column cap is never below
            // 2.
            var maxRows = 2

            for (group in config.groups) {
                when (group.groupType) {
                    FilterGroup.Type.TEXT_GROUP,
                    FilterGroup.Type.DEFAULT_ALL,
                    FilterGroup.Type.RANGE_MIN,
                    FilterGroup.Type.RANGE_MAX,
                    -> {

                        group.choices.forEach { choice ->
                            maxCharWidth = maxOf(maxCharWidth, textPaint.measureText(choice.name).toInt() + 1)
                        }

                        maxRows = maxOf(maxRows, group.choices.size)
                    }

                    FilterGroup.Type.PAINT_SEED_RANGE,
                    FilterGroup.Type.PAINT_SEED_SEARCH_BOX,
                    -> {
                    }
                }
            }

            val targetItemWidth = maxOf(minItemWidth, maxCharWidth + referenceItemView.paddingStart + referenceItemView.paddingEnd)
            // Each column needs one gap except the last, hence width + gap; with width 1000, gap
            // 24 and item 200, (1024) / (224) = 4 columns.
            val columns = minOf(maxRows, (availableWidth + horizontalGap) / (targetItemWidth + horizontalGap))
            if (columns <= 2) {
                // The fit count can be 0 when even one item is wider than availableWidth; this
                // returns 1 instead.
                return max(1, columns)
            }
            val metrics = textPaint.fontMetrics
            // One row's height: the font's full line height plus the reference item's vertical
            // padding.
            val rowHeight = metrics.bottom - metrics.top + (referenceItemView.paddingTop + referenceItemView.paddingBottom).toFloat()

            val verticalGap = TextChoicesView.verticalGap

            for (n in 2..columns) {
                var rowCount = 0
                // Rows per group, rounded up; groups of 7 and 4 at n = 3 give 3 + 2 = 5 rows.
                config.groups.forEach { group ->
                    rowCount += (group.choices.size + n - 1) / n
                }

                if (rowCount * (rowHeight + verticalGap) <= availableHeight * 0.8) {
                    return n
                }
            }
            // No smaller count fits the height, so the widest layout is used.
            return columns
        }

        /**
         * Walks the groups adding up how many positions each one takes, and returns the group
         * index and the offset inside it. With gridCount 3, a 7-choice text group takes positions
         * 0..8 (two of them padding) and a following paint seed group starts at 9, so position 10
         * maps to (1, 1). Padding cells map to their group with an offset at or past choices.size.
         * Positions past the last group throw.
         */
        internal fun mapPositionToGroup(position: Int, config: FilterCategory, gridCount: Int): Pair<Int, Int> {
            var start = 0
            for ((i, group) in config.groups.withIndex()) {
                // grid groups occupy whole rows, so their item count is padded up to a multiple of gridCount
                val cnt = when (group.groupType) {
                    // Each paint seed choice fills a whole row by itself (see the span lookup), so
                    // it takes no padding.
                    FilterGroup.Type.PAINT_SEED_RANGE,
                    FilterGroup.Type.PAINT_SEED_SEARCH_BOX,
                    -> group.choices.size
                    FilterGroup.Type.TEXT_GROUP,
                    FilterGroup.Type.DEFAULT_ALL,
                    FilterGroup.Type.RANGE_MIN,
                    FilterGroup.Type.RANGE_MAX,
                    -> {
                        val remainder = group.choices.size % gridCount
                        if (remainder > 0) {
                            group.choices.size + gridCount - remainder
                        } else {
                            group.choices.size
                        }
                    }
                }

                val end = start + cnt
                if (position < end) {
                    return i to position - start
                }
                start = end
            }
            throw IndexOutOfBoundsException("Oops $position is not in range")
        }

    }

    /**
     * Set by bindCategory; the span lookup reads the bound category through it.
     */
    var filterPageInfo: FilterPageInfo? = null

    var contract: FilterChoiceListener? = null

    /**
     * Inflates the layout into this view the first time binding is used.
     */
    private val binding by lazy { TextChoicesBinding.inflate(LayoutInflater.from(context), this) }

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    fun bindCategory(filterCategoryWrapper: FilterCategoryWrapper, contract: FilterChoiceListener, filterPageInfo: FilterPageInfo,
                     contentWidth: Int, contentHeight: Int) {

        this.filterPageInfo = filterPageInfo
        this.contract = contract
        binding.apply {
            // Falls back to the category name when the config gives no title; a blank result hides
            // the title view.
            val title = filterCategoryWrapper.filterCategoryConfig.title ?: filterCategoryWrapper.filterCategory.name
            if (title.isBlank()) {
                searchChoicesTitle.hide()
            } else {
                searchChoicesTitle.show()
                searchChoicesTitle.text = title
            }

            updateTopEntry(filterCategoryWrapper)

            val config = filterCategoryWrapper.filterCategory

            val grid = binding.choicesList

            // The width passed is the grid's width minus its horizontal padding, and the height is
            // what is left after the title's minimum height.
            val numberColumns = calculateColumnCount(config, referenceItemView,
                contentWidth - (grid.paddingStart + grid.paddingEnd), contentHeight - searchChoicesTitle.minHeight)

            val manager = GridLayoutManager(context, numberColumns, GridLayoutManager.VERTICAL, false).apply {
                spanSizeLookup = TextChoicesSpanSizeLookup()
            }

            val adapter = TextChoicesAdapter(numberColumns, contract, filterCategoryWrapper,
                context, choicesList, filterPageInfo)

            // The RecyclerView itself takes focus before its choice items do.
            grid.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
            grid.layoutManager = manager
            grid.adapter = adapter
            // Old decorations are removed before adding new ones, so later binds don't stack
            // duplicate offsets or dividers.
            while (grid.itemDecorationCount > 0) {
                grid.removeItemDecorationAt(0)
            }
            if (grid.itemDecorationCount == 0) {
                grid.addItemDecoration(
                    ChoiceItemDecoration(
                        config,
                        horizontalGap,
                        verticalGap,
                        numberColumns
                    )
                )

                // The divider's start inset is two thirds of the standard divider inset.
                grid.addItemDecoration(DividerDecoration(grid.context, grid.drawableOf(ResourceIdsC.divider),
                    insetStart = grid.resources.getDimensionPixelSize(ResourceIdsB.divider_inset_start) * 2 / 3))
            }
        }
    }

    /**
     * Shows the entry row only for the "collection" category; other categories clear and hide it.
     */
    fun updateTopEntry(filterCategoryWrapper: FilterCategoryWrapper) {
        val category = filterCategoryWrapper.filterCategory
        binding.apply {
            // collection
            if (category.key == "collection") {
                // Clears any earlier entry so repeated binds do not stack inflated rows.
                topEntryView.removeAllViews()
                val collectionBinding = TopEntryBinding.inflate(topEntryView.layoutInflater, topEntryView, true)

                topEntryView.setClickListener {
                    // A click fades out the new label over 250 ms, then opens the collection
                    // screen.
                    collectionBinding.newLabel.animateVisibility(View.GONE, 250L)

                    CollectionNavigator.openCollection(context)
                }
                collectionBinding.newLabel.hide()
                topEntryView.show()
            } else {

                topEntryView.removeAllViews()
                topEntryView.hide()
            }
        }

    }

    /**
     * Inflated without a parent; bindCategory uses its paint and padding to measure choice widths
     * and row height.
     */
    @SuppressLint("InflateParams")
    internal val referenceItemView = LayoutInflater.from(context).inflate(ResourceIdsE.text_choice_item, null) as TextView

    /**
     * Paint seed rows take a whole grid row each; the other choices one cell.
     */
    inner class TextChoicesSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
        /**
         * Paint seed positions span the full row and all others take one cell; it falls back to 1
         * when no category or grid layout manager is set yet.
         */
        override fun getSpanSize(position: Int): Int {
            val category = filterPageInfo?.filterCategoryWrapper?.filterCategory ?: return 1
            val span = (binding.choicesList.layoutManager as? GridLayoutManager)?.spanCount ?: return 1
            val (groupIndex, _) = mapPositionToGroup(position, category, span)
            return when (category.groups[groupIndex].groupType) {
                FilterGroup.Type.PAINT_SEED_RANGE,
                FilterGroup.Type.PAINT_SEED_SEARCH_BOX,
                -> span
                else -> 1
            }
        }
    }

    interface ChoiceListener {

        /**
         * Has an empty default body, so implementers need to override only onChoiceToggled.
         */
        fun onChoiceSelected(position: Int, groupIndex: Int, choice: Choice) {}

        /**
         * Reports a toggle with both the flat adapter position and the position within the group.
         */
        fun onChoiceToggled(isSelected: Boolean, groupIndex: Int, posInGroup: Int, position: Int)
    }
}
