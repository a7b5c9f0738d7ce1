package emoji.panel

import android.content.Context
import android.widget.ImageView
import androidx.gridlayout.widget.GridLayout
import androidx.recyclerview.widget.RecyclerView
import app.paging.PagingItemBinder
import com.netease.buff.emoji.model.EmojiItem
import extensions.loadImage
import extensions.onClick

/**
 * One page of an emoji group: its emojis in a grid of [COLUMNS] columns; a tap hands the emoji to
 * [onSelected].
 */
class EmojiGroupHolder(
    private val context: Context,
    private val grid: GridLayout,
    private val onSelected: (EmojiItem) -> Unit
) : RecyclerView.ViewHolder(grid), PagingItemBinder<List<EmojiItem>> {

    private val cellSize = (48 * context.resources.displayMetrics.density).toInt()

    init {
        grid.columnCount = COLUMNS
    }

    override fun bind(dataPosition: Int, item: List<EmojiItem>) {
        grid.removeAllViews()
        item.forEach { emoji ->
            val view = ImageView(context).apply {
                scaleType = ImageView.ScaleType.FIT_CENTER
                layoutParams = GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f)).apply {
                    width = 0
                    height = cellSize
                }
                contentDescription = emoji.name
            }
            view.loadImage(emoji.url, autoPlay = false)
            view.onClick { onSelected(emoji) }
            grid.addView(view)
        }
    }

    private companion object {
        const val COLUMNS = 4
    }
}
