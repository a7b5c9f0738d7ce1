/*
 * Lays out children left to right in wrapped rows, without scrolling, and limits them by item
 * count and line count. onMeasure measures each child and breaks rows when the next child's margin
 * box would pass the width inside the padding. It sums row widths and heights into a wrap-content
 * size and sets overflowed when a wrap reaches maxLineCount. onLayout repeats the same row
 * breaking using the current width, storing rows in lines, lineWidths and lineHeights, which share
 * the same index. It then places each row according to itemGravity and centres each child
 * vertically inside its row.
 */
package com.netease.buff.widget.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import kotlin.math.max
import kotlin.math.min
import res.StyleableRes

/**
 * A layout to put multiple views in lines;
 * In each line, views are put from left to right; it is NOT able to scroll.
 *
 * AdaptiveFlowLayout detects during measure whether its items overflowed [maxLineCount], see [overflowed].
 */
class AdaptiveFlowLayout @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : ViewGroup(context, attributeSet, defStyleAttr) {

    /**
     * The codes are the integers stored in itemGravity and read from the itemGravity attribute;
     * any other integer falls back to left alignment in onLayout.
     */
    enum class Gravity(private val code: Int) {LEFT(-1), CENTER(0), RIGHT(1);

        fun getValue(): Int {
            return this.code
        }
    }

    /**
     * Rebuilt from scratch on every onLayout; only that method reads it.
     */
    private val lines = mutableListOf<MutableList<View>>()
    private var currentLine: MutableList<View> = mutableListOf()

    /**
     * Parallel to lines: entry i holds the summed margin-box width and the tallest margin-box
     * height of row i.
     */
    private val lineHeights = mutableListOf<Int>()
    private val lineWidths = mutableListOf<Int>()

    var itemGravity: Int = Gravity.LEFT.getValue()
    /**
     * The setter requests a new layout because the limit changes both the measured height and
     * which rows are placed.
     */
    var maxLineCount: Int = Integer.MAX_VALUE
        set(value) {
            if (field != value) {
                field = value
                requestLayout()
            }
        }
    /**
     * Only the first this many children, in index order, are measured or placed; the rest keep
     * whatever bounds they had before.
     */
    var maxItemCount: Int = Integer.MAX_VALUE

    /**
     * Reset at the start of each onMeasure, so it describes only the latest measure pass.
     */
    var overflowed = false
        private set

    init {
        context.theme.obtainStyledAttributes(attributeSet,
                StyleableRes.AdaptiveFlowLayout, defStyleAttr, 0)?.let {
            try {
                itemGravity = it.getInt(StyleableRes.AdaptiveFlowLayout_itemGravity, Gravity.LEFT.getValue())
                maxLineCount = it.getInt(StyleableRes.AdaptiveFlowLayout_maxLineCount, maxLineCount)
                maxItemCount = it.getInt(StyleableRes.AdaptiveFlowLayout_maxItemCount, maxItemCount)
            } finally {
                // The typed array is recycled in finally, so it is released even if reading an
                // attribute throws.
                it.recycle()
            }
        }
    }

    override fun generateLayoutParams(attrs: AttributeSet): LayoutParams {
        return MarginLayoutParams(context, attrs)
    }

    override fun generateLayoutParams(p: LayoutParams): LayoutParams {
        return MarginLayoutParams(p)
    }

    override fun generateDefaultLayoutParams(): LayoutParams {
        return MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        lines.clear()
        currentLine.clear()
        lineHeights.clear()
        lineWidths.clear()

        val itemCount = min(this.childCount, maxItemCount)

        //Layout params are always MarginLayoutParams (see generateLayoutParams);
        //So here we can cast the LayoutParams directly;
        var currentWidth = 0
        var currentHeight = 0
        childLoop@ for (i in 0 until itemCount) {
            val child = this.getChildAt(i)
            if (child.visibility == View.GONE) {
                continue@childLoop
            }
            val layoutParams = child.layoutParams as MarginLayoutParams
            val childWidth = child.measuredWidth + layoutParams.leftMargin + layoutParams.rightMargin
            val childHeight = child.measuredHeight + layoutParams.topMargin + layoutParams.bottomMargin

            // The child does not fit in the current row, so that row is closed and a new row
            // starts with this child's height.
            if ((currentWidth + childWidth) > (width - paddingLeft - paddingRight)) {
                lines.add(currentLine)
                lineWidths.add(currentWidth)
                lineHeights.add(currentHeight)

                currentLine = mutableListOf()
                currentWidth = 0
                currentHeight = childHeight
                // Stops once maxLineCount rows are complete; the child that triggered the wrap is
                // not placed.
                if (lines.size >= maxLineCount) {
                    break@childLoop
                }
            }
            currentWidth += childWidth
            currentHeight = max(currentHeight, childHeight)

            currentLine.add(child)
        }
        // Appends the last, possibly empty, row after the loop.
        lineWidths.add(currentWidth)
        lineHeights.add(currentHeight)

        lines.add(currentLine)

        var top = paddingTop
        for (i in 0 until lines.size) {
            currentLine = lines[i]
            currentHeight = lineHeights[i]
            val width = lineWidths[i]
            // Example: with view width 300, row width 200 and paddingLeft 10, CENTER starts at
            // (300-200)/2+10 = 60; RIGHT with paddingRight 10 starts at 300-200-10 = 90.
            var lineLeft = when (itemGravity) {
                Gravity.CENTER.getValue() -> (this.width - width) / 2 + paddingLeft
                Gravity.RIGHT.getValue() -> this.width - width - paddingRight
                else -> paddingLeft
            }
            for (j in 0 until currentLine.size) {
                val child = currentLine[j]
                if (child.visibility == View.GONE) {
                    continue
                }
                val layoutParams = child.layoutParams as MarginLayoutParams
                val childLeft = lineLeft + layoutParams.leftMargin
                // Centres the child's margin box in the row: with a row height of 40 and a child
                // box of 20, the child moves down by 10.
                val childTop = top + layoutParams.topMargin + (currentHeight - (child.measuredHeight + layoutParams.topMargin + layoutParams.bottomMargin)) / 2
                child.layout(childLeft, childTop, childLeft + child.measuredWidth, childTop + child.measuredHeight)
                lineLeft += child.measuredWidth + layoutParams.leftMargin + layoutParams.rightMargin
            }
            top += currentHeight
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val itemCount = min(this.childCount, maxItemCount)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        var lineHeight = 0
        var wrapWidth = 0
        var wrapHeight = 0
        var currentWidth = 0
        var currentHeight = 0
        var lineCount = 0

        // Counts wraps rather than rows: with 100px free and children of 60 and 50, the second
        // child wraps, lineCount becomes 1, and a maxLineCount of 1 sets overflowed.
        overflowed = false
        //Measure children line by line to get the content size;
        childLoop@ for (i in 0 until itemCount) {
            val child = this.getChildAt(i)

            if (child.visibility == View.GONE) {
                // When the last child is GONE, the check at the end of the loop is skipped, so the
                // open row is added to the totals here.
                if (i == itemCount - 1) {
                    wrapWidth = max(currentWidth, wrapWidth)
                    wrapHeight += lineHeight
                }
                continue@childLoop
            }

            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            //Layout params are always MarginLayoutParams, so just cast;
            val layoutParams = child.layoutParams as ViewGroup.MarginLayoutParams
            val childWidth = child.measuredWidth + layoutParams.leftMargin + layoutParams.rightMargin
            val childHeight = child.measuredHeight + layoutParams.topMargin + layoutParams.bottomMargin
            //If can put this child in this line, lineHeight is recalculated;
            // Otherwise lineHeight starts new;
            if ((currentWidth + childWidth) <= (widthSize - paddingLeft - paddingRight)) {
                currentWidth += childWidth
                lineHeight = max(lineHeight, childHeight)
            } else {
                currentHeight = lineHeight
                lineHeight = childHeight
                wrapWidth = max(currentWidth, wrapWidth)
                // On overflow the loop breaks right after this line, so wrapHeight includes
                // exactly the maxLineCount completed rows.
                wrapHeight += currentHeight
                currentWidth = childWidth
                lineCount++
                if (lineCount >= maxLineCount) {
                    overflowed = true
                    break@childLoop
                }
            }

            // The last row is never closed by a wrap, so its width and height are added here.
            if (i == itemCount - 1) {
                wrapWidth = max(currentWidth, wrapWidth)
                wrapHeight += lineHeight
            }
        }
        //MeasuredDimension gives simple logic:
        //When exactly, it just uses the parent info;
        //Otherwise (AT_MOST and UNSPECIFIED), it uses the measured content size plus padding;
        val measuredWidth: Int
        val measuredHeight: Int
        // EXACTLY uses the parent's size; AT_MOST and UNSPECIFIED use the wrapped content size
        // plus padding, without limiting it to the spec size.
        when (MeasureSpec.getMode(widthMeasureSpec)) {
            MeasureSpec.EXACTLY -> {
                measuredWidth = widthSize
            }

            else -> {
                measuredWidth = wrapWidth + paddingLeft + paddingRight
            }
        }

        when (MeasureSpec.getMode(heightMeasureSpec)) {
            MeasureSpec.EXACTLY -> {
                measuredHeight = heightSize
            }

            else -> {
                measuredHeight = wrapHeight + paddingTop + paddingBottom
            }
        }
        setMeasuredDimension(measuredWidth, measuredHeight)
    }
}
