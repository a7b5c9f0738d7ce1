package app.resources

import com.netease.buff.R

/**
 * Strings (and layouts) under the names the code reads them by, joined to the one app `R`.
 */
object ResourceIds1 {
    const val relatedGoodsEmpty = R.string.related_goods_empty
    const val relatedGoodsEnded = R.string.related_goods_ended
    const val relatedGoodsPage = R.layout.related_goods_page
    const val relatedGoodsTitle = R.string.related_goods_title
}
