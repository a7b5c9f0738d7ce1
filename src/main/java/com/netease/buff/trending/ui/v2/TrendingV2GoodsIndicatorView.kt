/*
 * Draws a row of small up or down arrow icons, one per unit of the absolute value of `count`, as a
 * trend indicator. The sign of `count` picks up or down icons, and `iconMode` picks between the
 * wider price icons and the narrow hot icons, each with its own gap. Setting either property
 * requests a new layout. `onMeasure` sizes the view to fit the whole row exactly, and `onDraw`
 * places each icon with the same step width.
 */
package com.netease.buff.trending.ui.v2

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import kotlin.math.abs
import kt.TrendingDrawables
import extensions.dp
import extensions.drawable
import extensions.exhaustive

class TrendingV2GoodsIndicatorView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0): View(context, attrs, defStyle) {

    private val drawableHeightSize by lazy { resources.dp(8) }
    private val drawableWidthSize by lazy { resources.dp(10) }

    private val drawableHeightSizeSmaller by lazy { resources.dp(8) }
    private val drawableWidthSizeSmaller by lazy { resources.dp(3) }

    private val drawableIntervalSize by lazy { resources.dp(2) }
    private val drawableIntervalSizeSmaller by lazy { resources.dp(1) }

    /**
     * Each icon's bounds are set once, anchored at the origin; `onDraw` moves the canvas for each
     * icon rather than changing these bounds.
     */
    private val iconUp by lazy {
        drawable(TrendingDrawables.priceUp).also {
            it.setBounds(0, 0, drawableWidthSize, drawableHeightSize)
        }
    }
    private val iconDown by lazy {
        drawable(TrendingDrawables.priceDown).also {
            it.setBounds(0, 0, drawableWidthSize, drawableHeightSize)
        }
    }

    private val iconHotUp by lazy {
        drawable(TrendingDrawables.hotUp).also {
            it.setBounds(0, 0, drawableWidthSizeSmaller, drawableHeightSizeSmaller)
        }
    }

    private val iconHotDown by lazy {
        drawable(TrendingDrawables.hotDown).also {
            it.setBounds(0, 0, drawableWidthSizeSmaller, drawableHeightSizeSmaller)
        }
    }

    /**
     * The sign picks the up or down icon and the magnitude picks how many are drawn; zero draws
     * nothing and measures to zero width.
     */
    var count: Int = 1
        set(value) {
            field = value
            absCount = abs(count)
        }

    private var absCount: Int = 1
        set(value) {
            field = value
            requestLayout()
        }

    var iconMode: IconMode = IconMode.PRICE
        set(value) {
            field = value
            requestLayout()
        }

    enum class IconMode {
        PRICE,
        HOT;
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // One icon per unit of absCount, laid out left to right
        for (index in 0 until absCount) {
            // Saving before the translate and restoring after it keeps each shift relative to the
            // origin, so shifts do not pile up across iterations.
            canvas.save()
            canvas.translate(
                    when (iconMode) {
                        IconMode.PRICE -> {
                            // Each price icon steps 10dp + 1dp, so with absCount 3 the icons start
                            // at 0, 11 and 22dp and the row ends at 32dp, matching the measured
                            // width.
                            index * (drawableWidthSize + drawableIntervalSizeSmaller) * 1F
                        }
                        IconMode.HOT -> {
                            // Each hot icon steps 3dp + 2dp, so with absCount 3 the icons start at
                            // 0, 5 and 10dp and the row ends at 13dp.
                            index * drawableWidthSmallerSum() * 1F
                        }
                    }, 0F
            )

            when (iconMode) {
                IconMode.PRICE -> {
                    if (count >= 0) {
                        iconUp.draw(canvas)
                    } else {
                        iconDown.draw(canvas)
                    }
                }
                IconMode.HOT -> {
                    if (count >= 0) {
                        iconHotUp.draw(canvas)
                    } else {
                        iconHotDown.draw(canvas)
                    }
                }
            }.exhaustive

            canvas.restore()
        }
    }

    private fun drawableWidthSmallerSum() = drawableWidthSizeSmaller + drawableIntervalSize

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The size computed by the superclass is replaced below; the parent's measure specs are
        // not applied.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val width = when (iconMode) {
            IconMode.PRICE -> {
                if (absCount == 0) {
                    0
                } else {
                    // There are n icons and n - 1 gaps, with no gap after the last icon, e.g. 3 ×
                    // 10dp + 2 × 1dp = 32dp.
                    absCount * drawableWidthSize + (absCount - 1) * drawableIntervalSizeSmaller
                }
            }
            IconMode.HOT -> {
                if (absCount == 0) {
                    0
                } else {
                    absCount * drawableWidthSizeSmaller + (absCount - 1) * drawableIntervalSize
                }
            }
        }

        val height = when (iconMode) {
            IconMode.PRICE -> {
                drawableHeightSize
            }
            IconMode.HOT -> {
                drawableHeightSizeSmaller
            }
        }

        super.setMeasuredDimension(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }
}
