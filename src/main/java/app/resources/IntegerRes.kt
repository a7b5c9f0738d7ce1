package app.resources

import com.netease.buff.R

/**
 * Layouts (and a list view type) under the names the code reads them by, joined to the one app `R`.
 */
object IntegerRes {
    const val cardItem = R.layout.card_item
    const val frameContainer = R.layout.frame_container
    const val mainDrawer = R.layout.main_drawer
    const val marketHeader = R.layout.market_header
    const val navigationPage = R.layout.navigation_page
    const val payMethodChildItem = R.layout.pay_method_item
    const val recyclerPage = R.layout.recycler_page
    const val searchHeader = R.layout.search_header
    const val statusBarPage = R.layout.status_bar_page
    const val steamAccountDropDownItem = R.layout.steam_account_drop_down_item
    const val stickerItemType = R.layout.sticker_item
    const val textRow = R.layout.text_row
}
