package usershow.browsehistory

import android.view.View
import android.widget.LinearLayout
import app.paging.PagingViewHolder
import app.usershow.list.UserShowThumbViewHolder
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.databinding.ItemUserShowBinding
import com.netease.buff.usershow.network.model.DisplayUserShowLineItem
import com.netease.buff.usershow.ui.UserShowThumbnailView

/**
 * A line of the viewed user shows: [span] thumbnails side by side, each of width over height
 * [ratio]; a short last line leaves its other cells blank. [gameId] is the game the list shows.
 */
class BrowseHistoryUserShowViewHolder(
    val binding: ItemUserShowBinding,
    ratio: Float,
    private val span: Int,
    fragment: ListFragment,
    val gameId: () -> String
) : PagingViewHolder<DisplayUserShowLineItem>(binding.root) {

    private val cells: List<UserShowThumbViewHolder> = (0 until span.coerceAtLeast(1)).map {
        val view = UserShowThumbnailView(binding.root.context)
        binding.root.addView(view, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        UserShowThumbViewHolder(view, fixedRatio = ratio, launchable = fragment.activity, markRelatedSearchText = true)
    }

    override fun bind(dataPosition: Int, item: DisplayUserShowLineItem) {
        val shows = item.userShows()
        cells.forEachIndexed { index, cell ->
            val show = shows.getOrNull(index)
            if (show == null) {
                cell.itemView.visibility = View.INVISIBLE
            } else {
                cell.itemView.visibility = View.VISIBLE
                cell.bind2(dataPosition, show)
            }
        }
    }
}
