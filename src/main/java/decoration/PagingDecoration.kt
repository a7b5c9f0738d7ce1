package decoration

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.match.format.MatchFormatter
import app.paging.PagingAdapter
import com.netease.buff.databinding.MatchListFooterBinding
import com.netease.buff.discovery.match.model.MatchListItem
import com.netease.buff.discovery.match.res.MatchResIdsStyle

/**
 * The day header pinned over a match list: [update] shows in [header] the day, and the day's match
 * count, of the first match row in view of [list]; above the first row it is hidden.
 */
class PagingDecoration(
    private val header: MatchListFooterBinding,
    private val list: RecyclerView,
    private val adapter: PagingAdapter<*, *>
) : PinnedHeader {

    override fun update() {
        val layoutManager = list.layoutManager as? LinearLayoutManager ?: return
        val item = firstMatchInView(layoutManager, adapter)
        if (item == null) {
            header.root.visibility = View.INVISIBLE
            return
        }
        header.root.visibility = View.VISIBLE
        header.headerDate.text = MatchFormatter.formatDate(item.match.startTime * 1000L)
        header.headerCount.text = list.context.getString(MatchResIdsStyle.matchCountFormat, item.dateCount?.count ?: "0")
    }
}

/** The match of the first row in view of [layoutManager]'s list (past [adapter]'s header), or null above the first row. */
internal fun firstMatchInView(layoutManager: LinearLayoutManager, adapter: PagingAdapter<*, *>): MatchListItem? {
    val dataPosition = layoutManager.findFirstVisibleItemPosition() - if (adapter.headerShown) 1 else 0
    return adapter.getItems().getOrNull(dataPosition) as? MatchListItem
}
