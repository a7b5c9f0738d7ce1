/*
 * Binds one emoji group's icon into a list row and reports taps by adapter position through
 * onSelected. The owner calls updateSelection to switch the row background between the selected
 * and normal colors.
 */
package emoji.panel

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.paging.PagingItemBinder
import extensions.loadImage
import extensions.onClick
import extensions.resolveColor
import com.netease.buff.emoji.model.EmojiGroup
import com.netease.buff.databinding.EmojiGroupItemBinding
import resources.EmojiColors

class EmojiGroupViewHolder(
    private val binding: EmojiGroupItemBinding
) : RecyclerView.ViewHolder(binding.root), PagingItemBinder<EmojiGroup> {

    var onSelected: ((Int) -> Unit)? = null

    fun updateSelection(selected: Boolean) {
        binding.root.run {
            if (selected) {
                setBackgroundColor(resolveColor(EmojiColors.selected))
            } else {
                setBackgroundColor(resolveColor(EmojiColors.normal))
            }
        }
    }

    /**
     * The position captured here is what onSelected later receives, so a row must be rebound when
     * its adapter position shifts.
     */
    override fun bind(position: Int, item: EmojiGroup) {
        binding.image.loadImage(item.iconUrl, crossFade = false, scaleType = ImageView.ScaleType.FIT_CENTER, autoPlay = false)
        binding.root.onClick {
            onSelected?.invoke(position)
        }
    }
}
