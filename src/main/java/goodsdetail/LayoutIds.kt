package goodsdetail

import com.netease.buff.R

/**
 * Layouts under the names the code reads them by, joined to the one app `R`.
 */
object LayoutIds {
    const val activityGoodsDetail = R.layout.activity_goods_detail
}
