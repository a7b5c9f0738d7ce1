/*
 * Spaces the cells of a grouped filter-choice grid and draws each titled group's label in a band
 * above that group's first row. getItemOffsets uses TextChoicesView.mapPositionToGroup to turn an
 * adapter position into a group index and a position within that group. From those it picks the
 * top gap, the horizontal insets for grid groups and the bottom gap for the last group's last row.
 * onDraw calls getItemOffsets again and draws a title only where the top offset equals
 * labelHeight. gridSpan must equal the span count the layout manager uses with the same mapping.
 */
package com.netease.buff.market.filters.ui.text

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.graphics.withClip
import androidx.recyclerview.widget.RecyclerView
import app.assetview.GridDecorations
import appcontext.AppContextHolder
import app.resources.primary.ResourceIdsA
import app.resources.primary.ResourceIdsB
import util.colorOf
import util.dpToPx
import extensions.exhaustive
import com.netease.buff.market.search.model.FilterCategory
import com.netease.buff.market.search.model.FilterGroup

internal class ChoiceItemDecoration(

    private val config: FilterCategory,
    private val gridSpacingH: Int,
    private val gridSpacingV: Int,
    private val gridSpan: Int,

    ) : RecyclerView.ItemDecoration() {

    private val res = AppContextHolder.get().resources
    /**
     * When true, the group at index 1 gets no top offset even if it has a title, so onDraw draws
     * no label for it.
     */
    var collectionMode = false

    /**
     * Height of the band reserved for a group title; onDraw detects title cells by comparing
     * offsets against this exact value.
     */
    private val labelHeight = res.dpToPx(40)

    /**
     * Group indexes with a non-blank title; `index in groupTitles` below means the group shows a
     * label.
     */
    private val groupTitles = mutableMapOf<Int, String>().apply {

        config.groups.forEachIndexed { index, group ->
            if (!group.title.isBlank()) {
                put(index, group.title)
            }
        }
    }

    /**
     * With a single group, no label band is reserved even when that group has a title.
     */
    private val multipleGroups = config.groups.size > 1

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

        val childAdapterPos = parent.getChildAdapterPosition(view)
        val (index, choicePos) = TextChoicesView.mapPositionToGroup(childAdapterPos, config, gridSpan)
        // Grid groups are padded to whole rows, so each one starts at column 0; with gridSpan 3,
        // choicePos 0..2 form its first row.
        val isInFirstLine = choicePos < gridSpan

        val group = config.groups[index]

        val top = if (collectionMode && index == 1) {
            0
        } else {
            if (multipleGroups && isInFirstLine) {
                if (index in groupTitles) {
                    labelHeight
                } else {
                    gridSpacingV
                }
            } else {
                gridSpacingV
            }
        }
        outRect.top = top

        when (group.groupType) {
            // Paint seed range rows get no top gap at all, overriding the value chosen above.
            FilterGroup.Type.PAINT_SEED_RANGE -> {
                outRect.top = 0
            }
            FilterGroup.Type.PAINT_SEED_SEARCH_BOX -> {
            }
            FilterGroup.Type.RANGE_MIN,
            FilterGroup.Type.RANGE_MAX,
            FilterGroup.Type.TEXT_GROUP,
            FilterGroup.Type.DEFAULT_ALL,
            -> {
                // Column within the group's own rows; with gridSpan 3, choicePos 7 is in column 1.
                val column = choicePos % gridSpan
                GridDecorations.applyOffsets(parent, gridSpacingH, gridSpan, column, outRect)
            }
        }.exhaustive

        // bottom

        @Suppress("IF_WITHOUT_ELSE")
        if (index == config.groups.size - 1) {
            // Bottom spacing is added only below the final group, closing the end of the list.
            when (group.groupType) {
                FilterGroup.Type.PAINT_SEED_RANGE,
                FilterGroup.Type.PAINT_SEED_SEARCH_BOX -> {
                    // Paint seed items each fill a whole row, so the group's last choice is also
                    // its last row.
                    if (choicePos >= group.choices.size - 1) {
                        outRect.bottom = gridSpacingV
                    }
                }
                FilterGroup.Type.RANGE_MIN,
                FilterGroup.Type.RANGE_MAX,
                FilterGroup.Type.TEXT_GROUP,
                FilterGroup.Type.DEFAULT_ALL,
                -> {
                    // Start of the group's last row; for 7 choices and gridSpan 3 this is 6 / 3 *
                    // 3 = 6, so cells 6, 7 and 8 (the last two are padding) get the bottom gap.
                    val lastLineStart = (group.choices.size - 1) / gridSpan * gridSpan
                    if (choicePos >= lastLineStart) {
                        outRect.bottom = gridSpacingV
                    }
                }
            }
        }

    }

    private val titlePaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = res.colorOf(ResourceIdsA.contentPrimary)
            textSize = res.getDimension(ResourceIdsB.text_size_medium)
        }
    }
    /**
     * Reused on every draw pass instead of allocating new Rects for each child.
     */
    private val headerRect = Rect()
    private val textBounds = Rect()

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {

        for (i in 0 until parent.childCount) {
            val view = parent.getChildAt(i)

            val childAdapterPos = parent.getChildAdapterPosition(view)
            val (index, choicePos) = TextChoicesView.mapPositionToGroup(childAdapterPos, config, gridSpan)

            // Recomputes the child's offsets to learn whether a label band was reserved above it.
            getItemOffsets(headerRect, view, parent, state)
            val title = groupTitles[index]

            // choicePos 0 limits drawing to one label per group, at its first cell.
            if (headerRect.top == labelHeight && title != null && choicePos == 0) {
                val x = view.left.toFloat()
                val y = view.top.toFloat()

                titlePaint.getTextBounds(title, 0, title.length, textBounds)
                val tx = x - textBounds.left
                // Aligns the text's left edge with the cell and centres the text's bounds
                // vertically in the labelHeight band directly above the cell.
                val ty = y - (textBounds.top + (labelHeight + textBounds.height()) / 2)
                canvas.withClip(0, 0, canvas.width, canvas.height) {
                    drawText(title, tx, ty, titlePaint)
                }
            }
        }
    }
}
