package orderlist

import androidx.annotation.StringRes
import com.netease.buff.R

/**
 * The orders of the batch-buy list, with the label each shows in the sort menu. The first one is
 * the default; the wear orders are offered only for goods with wear data.
 */
enum class SortType(@StringRes val labelRes: Int) {
    PRICE_ASC(R.string.theme_sort_price_asc),
    PRICE_DESC(R.string.theme_sort_price_desc),
    PAINT_WEAR_ASC(R.string.batch_buy_sort_paint_wear_asc),
    PAINT_WEAR_DESC(R.string.batch_buy_sort_paint_wear_desc)
}
