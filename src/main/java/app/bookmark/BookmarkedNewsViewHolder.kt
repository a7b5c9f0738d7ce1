/*
 * Wraps a news row holder, either an article or a snippet, so bookmarked rows get a common
 * background and a long-press menu. The menu can move the item to the top or remove its bookmark.
 * bind stores the item for those actions and passes binding on to the wrapped holder.
 */
package app.bookmark

import app.bookmarks.BookmarkTargetType
import android.view.Gravity
import androidx.appcompat.widget.PopupMenu
import bookmark.BookmarkManager
import app.news2.ArticleItemHolder
import app.paging.PagingViewHolder
import res.DrawableRes
import res.IdRes
import newsres.MenuRes
import utils.resolveDrawable
import extensions.setBackgroundCompat
import com.netease.buff.news.model.BuffNews
import android.view.View
import news.ui.list.NewsItemViewHolder

/**
 * Takes the root and menu anchor views directly; the public constructors take them from the
 * wrapped holder's binding.
 */
class BookmarkedNewsViewHolder private constructor(val viewHolder: PagingViewHolder<BuffNews>, root: View, menuAnchor: View, val onTopBookMarked: (BuffNews) -> Unit) : PagingViewHolder<BuffNews>(root) {
    /**
     * A bookmarked article row: the article holder with the shared long-press menu.
     */
    constructor(viewHolder: ArticleItemHolder, onTopBookMarked: (BuffNews) -> Unit) : this(viewHolder, viewHolder.binding.root, viewHolder.binding.menuAnchor, onTopBookMarked)

    /** A bookmarked snippet (or video snippet) row: the feed's snippet holder with the same long-press menu. */
    constructor(viewHolder: NewsItemViewHolder, onTopBookMarked: (BuffNews) -> Unit) : this(viewHolder, viewHolder.binding.root, viewHolder.binding.menuAnchor, onTopBookMarked)

    init {
        root.setBackgroundCompat(root.resolveDrawable(DrawableRes.bg_news_item))
        root.setOnLongClickListener {
            // The popup is anchored to the row's menu anchor view and aligned to its end and
            // bottom edges.
            val popupMenu = PopupMenu(root.context, menuAnchor, Gravity.END or Gravity.BOTTOM)
            popupMenu.inflate(MenuRes.bookmarked_news_item)
            popupMenu.setOnMenuItemClickListener {
                when(it.itemId) {
                    IdRes.menu_top -> onTopBookMarked(data)
                    // Clears the bookmark through the shared manager for the news target type.
                    IdRes.menu_remove_bookmark -> BookmarkManager.get().setBookmarked(data.id, false, true, BookmarkTargetType.News)
                }
                // Every menu click, including an unmatched id, counts as handled.
                return@setOnMenuItemClickListener true
            }
            popupMenu.show()
            return@setOnLongClickListener true
        }
    }

    /**
     * Set only in bind; a menu action before the first bind would throw because this lateinit
     * property would still be unset.
     */
    private lateinit var data: BuffNews

    override fun bind(dataPosition: Int, item: BuffNews) {
        this.data = item
        viewHolder.bind(dataPosition, item)
    }
}
