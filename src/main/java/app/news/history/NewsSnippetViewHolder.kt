/*
 * Works like the card holder's long-press delete wrapper, but wraps NewsItemViewHolder and passes
 * no search text. bind records the item so that the popup's delete entry reports the row's current
 * item to onDelete.
 */
package app.news.history

import android.view.Gravity
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu
import app.paging.PagingViewHolder
import com.netease.buff.news.model.BuffNews
import util.ViewUtils
import news.ui.list.NewsItemViewHolder
import newsres.AttrRes
import res.IdRes
import newsres.MenuRes

class NewsSnippetViewHolder(private val holder: NewsItemViewHolder, private val onDelete: (BuffNews)-> Unit) : PagingViewHolder<BuffNews>(holder.binding.root) {

    /**
     * Replaced on each bind, so a recycled view deletes the item it now shows.
     */
    private lateinit var data: BuffNews

    init {
        holder.binding.root.apply {
            ViewUtils.setBackgroundDrawable(this, ViewUtils.resolveAttrDrawable(this, AttrRes.listItemBackground))
            /**
             * 浏览记录页面是支持删除浏览记录的列表，所以需要长按删除。
             */
            setOnLongClickListener { showMenuOnLongPress(this, it) }
        }
    }

    override fun bind(dataPosition: Int, item: BuffNews) {
        this.data = item
        holder.bind(dataPosition, item)
    }


    private fun showMenuOnLongPress(layout: View, view: View): Boolean {
        // The popup anchors to the row's menuAnchor view at its bottom end, not to the pressed
        // view.
        PopupMenu(layout.context, holder.binding.menuAnchor, Gravity.END or Gravity.BOTTOM)
            .apply {
                inflate(MenuRes.deleteMenu)
                setOnMenuItemClickListener { handleDeleteMenuItem(it) }
            }.show()

        return true
    }

    /**
     * Every menu tap is consumed, but only the delete entry calls onDelete.
     */
    private fun handleDeleteMenuItem(it: MenuItem): Boolean {
        when (it.itemId) {
            IdRes.delete -> {
                onDelete(data)
            }
        }

        return true
    }


}
