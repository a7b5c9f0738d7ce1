package app.bookmark

import android.view.Gravity
import androidx.appcompat.widget.PopupMenu
import bookmark.BookmarkManager
import app.paging.PagingViewHolder
import res.DrawableRes
import res.IdRes
import newsres.MenuRes
import utils.resolveDrawable
import extensions.setBackgroundCompat
import com.netease.buff.news.model.BuffNews
import news.ui.list.NewsItemViewHolder

/**
 * A bookmarked snippet (or video snippet): the feed's snippet row, with a long-press menu to move
 * it to the top or remove the bookmark, as [BookmarkedNewsViewHolder] does for articles.
 */
class BookmarkedNewsItemViewHolder(val viewHolder: NewsItemViewHolder, val onTopBookMarked: (BuffNews) -> Unit) : PagingViewHolder<BuffNews>(viewHolder.binding.root) {
    init {
        val root = viewHolder.binding.root
        root.setBackgroundCompat(root.resolveDrawable(DrawableRes.bg_news_item))
        root.setOnLongClickListener {
            val popupMenu = PopupMenu(root.context, viewHolder.binding.menuAnchor, Gravity.END or Gravity.BOTTOM)
            popupMenu.inflate(MenuRes.bookmarked_news_item)
            popupMenu.setOnMenuItemClickListener {
                when (it.itemId) {
                    IdRes.menu_top -> onTopBookMarked(data)
                    IdRes.menu_remove_bookmark -> BookmarkManager.get().setBookmarked(data.id, false, true)
                }
                return@setOnMenuItemClickListener true
            }
            popupMenu.show()
            return@setOnLongClickListener true
        }
    }

    private lateinit var data: BuffNews

    override fun bind(dataPosition: Int, item: BuffNews) {
        this.data = item
        viewHolder.bind(dataPosition, item)
    }
}
