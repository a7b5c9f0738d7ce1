/*
 * Shows tags as clickable labels and reports the id of a clicked tag through the callback passed
 * in. `replaceTags` swaps the whole list and redraws every row. Each holder keeps the tag it was
 * last bound to, and its click listener, set once at creation, reads that tag.
 */
package usershow.tags

import android.annotation.SuppressLint
import util.bindClick
import util.layoutInflater
import com.netease.buff.databinding.ItemLabelBinding
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.core.model.SealedUserShowTag

class TagListAdapter(
    private val onTagClick: (tagId: String) -> Unit
) : RecyclerView.Adapter<TagListAdapter.TagViewHolder>() {

    private val tags = mutableListOf<SealedUserShowTag.UserShowTag>()

    /**
     * Every row is rebound from the new contents; the count may change with them.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun replaceTags(newData: List<SealedUserShowTag.UserShowTag>) {
        // The elements are copied into the adapter's own list, so later adding to or removing from
        // `newData` does not change what the adapter shows.
        tags.clear()
        tags.addAll(newData)
        notifyDataSetChanged()
    }

    class TagViewHolder(
        private val binding: ItemLabelBinding,
        val onTagClick: (tagId: String) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Null until bind runs, so a click on an unbound holder does nothing.
         */
        private var currentTag: SealedUserShowTag.UserShowTag? = null

        init {
            binding.root.bindClick {
                val tag = currentTag ?: return@bindClick
                onTagClick(tag.id)
            }
        }

        fun bind(item: SealedUserShowTag.UserShowTag) {
            currentTag = item
            binding.root.text = item.text
        }
    }

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        holder.bind(tags[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        val itemBinding = ItemLabelBinding.inflate(parent.layoutInflater, parent, false)
        return TagViewHolder(itemBinding, onTagClick)
    }

    override fun getItemCount(): Int {
        return tags.size
    }

}
