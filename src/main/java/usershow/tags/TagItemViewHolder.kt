/*
 * Holds one tag row. `bind` stores the tag and colors the row using the selection check passed in.
 * A click listener, set once at creation, reports the stored tag together with the row view.
 */
package usershow.tags

import util.bindClick
import util.getColor
import com.netease.buff.databinding.ItemUserShowTagBinding
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.core.model.SealedUserShowTag
import com.netease.buff.R

class TagItemViewHolder(
    val binding: ItemUserShowTagBinding,
    private val isSelected: (id: String) -> Boolean,
    val onTagSelected: (SealedUserShowTag.UserShowTag, View) -> Unit
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Null until the first bind, so a click before then is ignored.
     */
    private var tag: SealedUserShowTag.UserShowTag? = null

    init {
        binding.root.bindClick {
            val tag = this.tag ?: return@bindClick
            onTagSelected(tag, binding.root)
        }
    }

    fun bind(item: SealedUserShowTag.UserShowTag) {
        tag = item
        // Selection is checked only when the row is bound, so the colors change only when the
        // owning adapter rebinds its rows.
        if (isSelected(item.id)) {
            binding.root.setTextColor(getColor(R.color.tag_text_selected))
            binding.root.setBackgroundColor(getColor(R.color.tag_background_selected))
        } else {
            binding.root.setTextColor(getColor(R.color.tag_text_normal))
            binding.root.setBackgroundColor(getColor(R.color.tag_background_normal))
        }
        binding.root.text = item.text
    }
}
