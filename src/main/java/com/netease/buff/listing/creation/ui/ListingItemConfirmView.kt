/*
 * Inflates listing_item_confirm_view into this layout and exposes its inner goods view as
 * goodsView. It draws the goods card flat by zeroing its elevation and removing its state-list
 * animator.
 */
package com.netease.buff.listing.creation.ui

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import android.view.LayoutInflater
import com.netease.buff.R

class ListingItemConfirmView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    val goodsView: GoodsItemFullWidthView

    init {
        LayoutInflater.from(context).inflate(R.layout.listing_item_confirm_view, this, true)
        goodsView = findViewById(R.id.bsilv_goods_layout)
        // Applies when the view is built in code and added without params; params given by a
        // parent replace these.
        layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        goodsView.elevation = 0f

        // With no animator, state changes such as presses cannot animate elevation back in.
        goodsView.stateListAnimator = null

        // Children may draw into this layout's padding.
        clipToPadding = false
    }
}
