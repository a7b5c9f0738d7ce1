package market.paintwear.rank

import androidx.recyclerview.widget.RecyclerView

/**
 * The list header row of the paint-wear ranking: [recyclerView] showing [adapter] (the user's own
 * ranked items) laid out by [layoutManager].
 */
class RankListHolder(adapter: PaintWearRankHeaderAdapter, layoutManager: RecyclerView.LayoutManager, recyclerView: RecyclerView) : RecyclerView.ViewHolder(recyclerView) {
    init {
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
    }
}
