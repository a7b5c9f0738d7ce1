package app.resources

import com.netease.buff.R

/** Strings of the goods page's trade-up list (`MarketGoodsListFragment`), which reads them as flat fields. */
@Suppress("ClassName")
object string {
    const val goodsList = R.string.goods_list
    const val endListGoods = R.string.list_ended
    const val emptyGoods = R.string.empty_goods
}
