/*
 * A vertical card that stacks an AssetView over an inflated price-and-button bar. The card
 * measures and lays out its own children, ignoring the LinearLayout logic: the asset gets two
 * thirds of the width as its height and the bar gets priceAndButtonHeight. For a width of 300px
 * the asset is 200px tall, so the total is 200 plus the bar. SizeEstimator computes the same total
 * from a Context alone, so a height can be known before any card exists.
 */
package com.netease.buff.market.view.goodsList

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.LinearLayout
import com.netease.buff.databinding.GoodsSellingCardBottomBinding as PicViewHolder
import app.resources.ColorRes
import util.ViewUtils
import com.netease.buff.theme.ThemeButton
import ui.dialog.HighlightTextFormatter

/**
 * Vertical card: an asset area whose height is 2/3 of the width, then a fixed-height price and
 * button row, a finger high.
 */
class GoodsSellingCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, initExpectedWidth: Int) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * The bar is inflated without a parent, and init adds it as the second child.
     */
    private val bottomBinding by lazy { PicViewHolder.inflate(ViewUtils.layoutInflater(this)) }

    companion object SizeEstimator {

        /**
         * A null givenWidth falls back to estimateCardWidth. For example, a width of 300 with a
         * 144px bar gives 300 * 2 / 3 + 144 = 344.
         */
        fun estimateHeight(context: Context, givenWidth: Int?, estimateCardWidth: Int): Int {
            val resources = context.resources
            val estimateWidth = givenWidth ?: estimateCardWidth
            val fontMetrics = HighlightTextFormatter.measureFontMetrics(ViewUtils.dpToPx(resources, 13))
            val textPadding = ViewUtils.dpToPx(resources, 4)
            // One 13dp text line (bottom − top) plus three 4dp paddings, and at least a finger (48dp) for its button.
            val priceAndButtonHeight = (fontMetrics.bottom - fontMetrics.top + textPadding * 3).toInt().coerceAtLeast(ViewUtils.dpToPx(resources, 48))
            return estimateWidth * 2 / 3 + priceAndButtonHeight
        }
    }

    /**
     * Lazy because it reads fontMetrics and textPadding, which are declared below and set later in
     * construction. The first read happens in onMeasure, after those fields are set.
     */
    private val priceAndButtonHeight by lazy {
        (fontMetrics.bottom - fontMetrics.top + textPadding * 3).toInt().coerceAtLeast(ViewUtils.dpToPx(getResources(), 48))
    }
    val assetView = AssetView(context, attrs, defStyleAttr, initExpectedWidth, false, false)
    val actionButton: ThemeButton get() = bottomBinding.primaryThemeButton
    val actionButtonLight: ThemeButton get() = bottomBinding.lightThemeButton

    private val textColor = ViewUtils.resolveColor(this, ColorRes.textColor)
    /**
     * The paint's 13dp size matches the one in estimateHeight, so the card's real height agrees
     * with the estimate.
     */
    private val textPaint = ViewUtils.createPaint(this, textColor).apply {
        flags = Paint.ANTI_ALIAS_FLAG
        textSize = ViewUtils.dpToPx(getResources(), 13).toFloat()
    }
    private val textPadding = ViewUtils.dpToPx(getResources(), 4)
    private val fontMetrics = textPaint.fontMetrics

    init {
        orientation = VERTICAL
        addView(assetView)
        addView(bottomBinding.root)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {

        val width = right - left
        // Integer division rounds down, so a width of 301 gives an asset height of 200.
        val assetHeight = width * 2 / 3
        val totalHeight = assetHeight + priceAndButtonHeight

        // Coordinates are relative to this view, so the asset starts at the top-left corner and
        // the bar starts directly under it.
        assetView.layout(0, 0, width, assetHeight)
        bottomBinding.root.layout(0, assetHeight, width, totalHeight)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The children and this view's size are set again below, so the parent's height spec has
        // no effect on the result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val measuredWidth = MeasureSpec.getSize(widthMeasureSpec)
        val assetHeight = measuredWidth * 2 / 3
        val totalHeight = assetHeight + priceAndButtonHeight


        assetView.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(assetHeight, MeasureSpec.EXACTLY))
        bottomBinding.root.measure(
                MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(priceAndButtonHeight, MeasureSpec.EXACTLY)
        )

        // The height comes from the width alone: two thirds of the width plus the bar.
        setMeasuredDimension(measuredWidth, totalHeight)
    }

    fun setPrice(priceText: String) {
        bottomBinding.priceView.text = priceText
    }
}
