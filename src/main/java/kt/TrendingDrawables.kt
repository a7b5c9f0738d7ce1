package kt

import com.netease.buff.R

/**
 * Drawables under the names the code reads them by, joined to the one app `R`.
 */
object TrendingDrawables {
    const val hotDown = R.drawable.hot_down
    const val hotUp = R.drawable.hot_up
    const val priceDown = R.drawable.price_down
    const val priceUp = R.drawable.price_up
}
