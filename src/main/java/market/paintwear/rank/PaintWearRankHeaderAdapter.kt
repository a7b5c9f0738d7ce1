package market.paintwear.rank

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.market.item.AssetItemViewHolder
import com.netease.buff.databinding.AssetItemBinding
import com.netease.buff.market.model.RankItem

/**
 * The header of the paint-wear ranking: the user's own items in the ranking ([items], the list the
 * page refills before [setData]).
 */
class PaintWearRankHeaderAdapter(private var items: List<RankItem>) : RecyclerView.Adapter<AssetItemViewHolder>() {

    /** Shows [items]. */
    @android.annotation.SuppressLint("NotifyDataSetChanged")
    fun setData(items: List<RankItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssetItemViewHolder =
        AssetItemViewHolder(AssetItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: AssetItemViewHolder, position: Int) {
        holder.bindItem(items[position])
    }
}
