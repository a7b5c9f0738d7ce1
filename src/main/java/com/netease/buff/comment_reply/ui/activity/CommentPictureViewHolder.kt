/*
 * Binds one picture cell by loading the picture (url, thumbnail and ratio) into the addEmoji view
 * and routing taps on the delete button to the optional callback.
 */
package com.netease.buff.comment_reply.ui.activity

import adapter.BaseListAdapter
import com.netease.buff.comment_reply.model.CommentPicture
import com.netease.buff.databinding.ItemCommentPictureBinding
import image.PicImageLoader
import extensions.onClick

class CommentPictureViewHolder(
    private val picBinding: ItemCommentPictureBinding,
    private val onDelete: ((Int) -> Unit)?
) : BaseListAdapter.ViewHolder<CommentPicture>(picBinding.root) {

    override fun bind(position: Int, data: CommentPicture) {
        PicImageLoader.loadPicture(picBinding.root.context, picBinding.addEmoji, data.url, data.thumbnailUrl, data.ratio)

        // The listener is reset on every bind and captures the position at bind time; with a null
        // onDelete, a tap does nothing.
        picBinding.delete.onClick {
            onDelete?.invoke(position)
        }
    }
}
