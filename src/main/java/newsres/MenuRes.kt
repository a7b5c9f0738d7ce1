package newsres

import com.netease.buff.R

/**
 * Menus under the names the code reads them by, joined to the one app `R`.
 */
object MenuRes {
    const val bookmarked_news_item = R.menu.bookmarked_news_item
    const val deleteMenu = R.menu.delete_menu
}
