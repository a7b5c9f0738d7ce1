package res

import com.netease.buff.R

/**
 * Styles under the names the code reads them by, joined to the one app `R`.
 */
object ButtonRes {
    const val changePriceStyle = R.style.changePriceStyle
    const val lightButtonStyle = R.style.lightButtonStyle
    const val supplyStyle = R.style.supplyStyle
}
