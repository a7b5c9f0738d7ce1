package sticky

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.match.format.MatchFormatter
import app.paging.PagingAdapter
import com.netease.buff.databinding.MatchDateHeaderBinding
import decoration.PinnedHeader
import decoration.firstMatchInView

/**
 * The day header pinned over an event's match list: [update] shows in [header] the day of the
 * first match row in view of [list]; above the first row it is hidden.
 */
class DateHeaderBinder(
    private val header: MatchDateHeaderBinding,
    private val list: RecyclerView,
    private val adapter: PagingAdapter<*, *>
) : PinnedHeader {

    override fun update() {
        val layoutManager = list.layoutManager as? LinearLayoutManager ?: return
        val item = firstMatchInView(layoutManager, adapter)
        if (item == null) {
            header.root.visibility = View.GONE
            return
        }
        header.root.visibility = View.VISIBLE
        header.title.text = MatchFormatter.formatDate(item.match.startTime * 1000L)
    }
}
