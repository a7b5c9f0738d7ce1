package app.holder

import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.databinding.PictureItemBinding
import com.netease.buff.news.model.NewsPicture
import extensions.loadImage
import extensions.setOnClick

/** One square cell, [size] pixels wide, of a post's picture grid; a tap hands its position to [onClick]. */
class GridPictureViewHolder(
    private val binding: PictureItemBinding,
    private val size: Int,
    private val onClick: (Int) -> Unit
) : RecyclerView.ViewHolder(binding.root) {

    private var position = 0

    init {
        binding.picture.setOnClick { onClick(position) }
    }

    fun bind(position: Int, picture: NewsPicture) {
        this.position = position
        binding.picture.layoutParams = binding.picture.layoutParams.apply {
            width = size
            height = size
        }
        binding.picture.loadImage(picture.url, centerCrop = true, width = size, height = size)
    }
}
