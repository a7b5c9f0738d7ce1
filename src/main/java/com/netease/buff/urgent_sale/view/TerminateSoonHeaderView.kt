/*
 * A card header with a white, gray-stroked, rounded background and a more button. Its size depends
 * on a ready flag. While ready is unset, the view collapses to 1 px tall with no vertical margins.
 * Once set, it wraps its content and has 12 dp margins.
 */
package com.netease.buff.urgent_sale.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.netease.buff.market.model.SellOrder
import com.netease.buff.databinding.TerminateSoonHeaderViewBinding
import app.resources.ColorRes
import resources.DrawableIds
import util.dpToPx
import util.dpToPxF
import util.dpToPxR
import util.getColor
import util.getDrawable
import util.layoutInflater
import extensions.setBackgroundCompat
import extensions.setOnClick

class TerminateSoonHeaderView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    var onItemClick: ((SellOrder) -> Unit)? = null

    private val binding = TerminateSoonHeaderViewBinding.inflate(layoutInflater, this)

    /**
     * Pixel size of 12 dp. It is used for all four margins in init and again for the vertical
     * margins in onMeasure.
     */
    private val itemMargin = context.resources.dpToPx(12)

    init {
        val lp = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            setMargins(itemMargin, itemMargin, itemMargin, itemMargin)
        }
        layoutParams = lp

        // Adds 8 dp of padding at the bottom only.
        setPadding(0,0,0, resources.dpToPx(8))

        background = GradientDrawable().apply {
            setColor(getColor(ColorRes.white100))
            setStroke(resources.dpToPx(1), getColor(ColorRes.gray100))
            cornerRadius = resources.dpToPxF(2f)
        }
        // Together with clipToPadding, this lets children draw outside the bounds and into the
        // padding.
        clipChildren = false
        clipToPadding = false

        binding.moreButton.run {
            background = GradientDrawable().apply {
                setStroke(resources.dpToPxR(0.5f), getColor(ColorRes.gray100))
                cornerRadius = resources.dpToPxF(7f)
            }
            setBackgroundCompat(this@TerminateSoonHeaderView.getDrawable(DrawableIds.moreButtonBackground))
        }
    }

    /**
     * Kotlin runs property initializers and init blocks top to bottom. This false is therefore set
     * before the init block at the end sets it to true, so ready is true once construction
     * finishes.
     */
    private var ready = false
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (ready) {
            // Height and vertical margins are written again on each measure, undoing the collapsed
            // state.
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                it.topMargin = itemMargin
                it.bottomMargin = itemMargin
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } else {
            (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                it.topMargin = 0
                it.bottomMargin = 0
            }
            // Collapsed state with a measured height of 1 px.
            setMeasuredDimension(widthMeasureSpec, 1)
        }
    }

    fun setOnMoreClick(action: () -> Unit) {
        binding.moreButton.setOnClick { action() }
    }

    /**
     * Must stay after the declaration of ready. Placed earlier, the initializer above would set it
     * back to false.
     */
    init {
        ready = true
    }
}
