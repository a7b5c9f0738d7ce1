/*
 * Shows at most one row, the match of the held [MatchDetailResponse]. [update] swaps the whole
 * response and redraws everything, so the count can move between 0 and 1.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.databinding.ItemMatchBinding
import com.netease.buff.discovery.finder.ui.activity.MatchViewHolder
import com.netease.buff.discovery.match.network.response.MatchDetailResponse

/** The rows of a match's info page: the match itself, when there is one. */
internal class MatchInfoAdapter(private var data: MatchDetailResponse) : RecyclerView.Adapter<MatchViewHolder>() {

    fun update(data: MatchDetailResponse) {
        this.data = data
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = if (data.page.detail.match != null) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MatchViewHolder =
        MatchViewHolder(ItemMatchBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: MatchViewHolder, position: Int) {
        // This repeats the null check of getItemCount, so a response without a match binds
        // nothing.
        data.page.detail.match?.let { holder.bindMatch(it) }
    }
}
