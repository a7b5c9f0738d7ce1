package app.holder

import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.databinding.PictureItemBinding
import com.netease.buff.news.model.NewsPicture
import extensions.loadImage
import extensions.setOnClick

/**
 * A lone picture of a post: [maxWidth] wide, its height following the picture's aspect ratio
 * (square when the size is unknown). A tap hands position 0 to [onClick].
 */
class SinglePictureViewHolder(
    private val binding: PictureItemBinding,
    private val maxWidth: Int,
    private val onClick: (Int) -> Unit
) : RecyclerView.ViewHolder(binding.root) {

    init {
        binding.picture.setOnClick { onClick(bindingAdapterPosition.coerceAtLeast(0)) }
    }

    fun bind(picture: NewsPicture) {
        val w = picture.width
        val h = picture.height
        val height = if (w != null && h != null && w > 0) (maxWidth.toLong() * h / w).toInt() else maxWidth
        binding.picture.layoutParams = binding.picture.layoutParams.apply {
            width = maxWidth
            this.height = height
        }
        binding.picture.loadImage(picture.url, centerCrop = true, width = maxWidth, height = height)
    }
}
