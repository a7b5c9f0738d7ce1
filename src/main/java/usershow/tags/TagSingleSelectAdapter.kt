/*
 * Shows tags with one selected id, which each holder reads through `isSelectedId` when it is
 * bound. A row click stores the new id, redraws all rows and then calls the click callback.
 * `setData` replaces the tags, the starting selection and the callback together.
 */
package usershow.tags

import util.layoutInflater
import com.netease.buff.databinding.ItemUserShowTagBinding
import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.core.model.SealedUserShowTag

internal class TagSingleSelectAdapter: RecyclerView.Adapter<TagItemViewHolder>() {
    val tags: MutableList<SealedUserShowTag.UserShowTag> = mutableListOf()
    var selectedId: String? = null
        private set

    private fun isSelectedId(id: String) = id == selectedId
    /**
     * Does nothing until `setData` installs a callback.
     */
    private var onTagClick: (Id: String) -> Unit = {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagItemViewHolder {
        return TagItemViewHolder(
            binding = ItemUserShowTagBinding.inflate(parent.layoutInflater, parent, false),
            isSelected = {  isSelectedId(it) },
            onTagSelected = { item, _ -> selectTag(item) }
        )
    }

    private fun selectTag(item: SealedUserShowTag.UserShowTag) {
        // A click on the tag that is already selected is ignored, so the callback fires only when
        // the selection changes.
        if (item.id == selectedId) return
        updateSelectedId(item.id)
        onTagClick(item.id)
    }
    /**
     * This can be called from outside the adapter. It redraws the rows but does not call the click
     * callback.
     */
    fun updateSelectedId(id:String?) {
        selectedId = id
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = tags.size

    override fun onBindViewHolder(holder: TagItemViewHolder, position: Int) {
        holder.bind(tags[position])
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(newData: List<SealedUserShowTag.UserShowTag>, initSelectId: String?, onTagClick: (String) -> Unit) {
        tags.clear()
        tags.addAll(newData)
        selectedId = initSelectId
        this.onTagClick = onTagClick
        notifyDataSetChanged()
    }
}
