package com.netease.buff.points_coupons.points

import android.content.Context
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import com.netease.buff.points_coupons.response.CouponClassesResponse
import extensions.gone
import extensions.loadImage
import extensions.visible

/** The banner of the points lottery above the coupon classes; hidden while there is none. */
class LotteryBannerView(context: Context) : AppCompatImageView(context) {

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        adjustViewBounds = true
        scaleType = ScaleType.FIT_CENTER
        gone()
    }

    /** Shows the banner of [entry]. */
    fun bind(entry: CouponClassesResponse.LotteryEntry) {
        loadImage(entry.imageUrl)
        visible()
    }

    /** Hides the banner. */
    fun clear() {
        setImageDrawable(null)
        gone()
    }
}
