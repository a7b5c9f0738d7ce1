package com.netease.buff.market.view.goodsList

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import appcontext.AppContextHolder
import com.netease.buff.R

/**
 * The state badge an [AssetView] draws at the bottom right of an inventory item's icon. Each
 * state's drawable is loaded once and shared by all views.
 */
enum class AssetStateIcon(private val drawableRes: Int) {
    /** Listed on the market. */
    SELLING(R.drawable.ic_asset_state_selling),

    /** Listed as part of a package. */
    PACKING_SELLING(R.drawable.ic_asset_state_packing_selling),

    /** Can't be traded (trade cooldown or locked). */
    UNTRADABLE(R.drawable.ic_asset_state_untradable),

    /** Can't be listed. */
    UNSELLABLE(R.drawable.ic_asset_state_unsellable);

    val drawable: Drawable by lazy { ContextCompat.getDrawable(AppContextHolder.get(), drawableRes)!!.mutate() }
}
