/*
 * Shows the tags for one displayed user show and marks the tag whose id matches that item's tag
 * id. A click on another tag asks `ReviewModeSettings` to update it. Only on success is the item's
 * tag id changed, the rows redrawn and the choice recorded; on failure the message is shown as a
 * toast.
 */
package usershow.tags

import util.layoutInflater
import util.showToast
import com.netease.buff.databinding.ItemUserShowTagBinding
import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.model.SealedUserShowTag
import com.netease.buff.usershow.network.model.DisplayUserShowItem
import settings.ReviewModeSettings

class UserShowTagAdapter : RecyclerView.Adapter<TagItemViewHolder>() {
    private val tags: MutableList<SealedUserShowTag.UserShowTag> = mutableListOf()

    private var selectedItem: DisplayUserShowItem? = null

    private fun isSelectedTag(id: String) = id == selectedItem?.tagId

    private fun selectTag(view: View, tagId: String) {
        if (tagId == selectedItem?.tagId) return
        // Until `setData` supplies an item, clicks do nothing.
        val item = selectedItem ?: return
        // This cast throws if the row's context is not a `BuffActivity`.
        val context = view.context as BuffActivity

        ReviewModeSettings.updateUserShowTag(view.context, context, item, tagId, {
            // `selectedItem` is read when the success callback runs, not captured earlier, so if
            // `setData` has run in the meantime, the newer item is the one changed.
            selectedItem?.tagId = tagId
            notifyDataSetChanged()

            ReviewModeSettings.recordTagSelection(selectedItem!!.userShow.id, tagId)
        }, {
            view.showToast(it)
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagItemViewHolder {
        return TagItemViewHolder(
            binding = ItemUserShowTagBinding.inflate(parent.layoutInflater, parent, false),
            isSelected = { isSelectedTag(it) },
            onTagSelected = { tag, v -> selectTag(v, tag.id) }
        )
    }

    override fun getItemCount(): Int = tags.size

    override fun onBindViewHolder(holder: TagItemViewHolder, position: Int) {
        holder.bind(tags[position])
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(newData: List<SealedUserShowTag.UserShowTag>, userShowItem: DisplayUserShowItem) {
        tags.clear()
        tags.addAll(newData)
        selectedItem = userShowItem
        notifyDataSetChanged()
    }
}
