/*
 * A list row that shows a name, a price and a position indicator, and draws a PriceTag over its
 * children. The text setters write straight into the inflated binding. onMeasure lays out the
 * renderer to the measure-spec width, and draw then paints it and moves the indicator.
 */
package com.netease.buff.urgent_sale.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import app.assetview.PriceTag
import com.netease.buff.databinding.TerminateSoonAssetViewBinding
import resources.DrawableIds
import util.getDrawable
import util.layoutInflater
import extensions.setBackgroundCompat
import theme.ThemeUtils

class TerminateSoonAssetView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {


    private val binding = TerminateSoonAssetViewBinding.inflate(layoutInflater, this)

    var nameText: String = ""
        set(value) {
            field = value
            binding.name.text = value
        }

    var priceText: String = ""
        set(value) {
            field = value
            binding.price.text = value
        }

    /**
     * Parsed on each draw. If it is null or not numeric, the indicator stays where it last was.
     * For example, "0.25" on a view 400 px wide moves it 100 px.
     */
    var positionRatio: String? = null

    private val auctionEndTimeRenderer by lazy {
        PriceTag(resources)
    }


    init {
        // Force-dark is only turned off when the configuration is already dark.
        if (ThemeUtils.isDarkMode(resources.configuration)) {
            isForceDarkAllowed = false
        }

        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        setBackgroundCompat(
            getDrawable(DrawableIds.assetViewBackground))
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // Drawn after super.draw, so the tag lies on top of the child views.
        auctionEndTimeRenderer.draw(canvas)
        positionRatio?.toFloatOrNull()?.let {
            val translateX = width * it
            binding.positionIndicator.translationX = translateX
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        auctionEndTimeRenderer.layout(MeasureSpec.getSize(widthMeasureSpec))
    }
}
