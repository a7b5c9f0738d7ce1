package com.netease.buff.messenger.ui

import app.paging.PagingItemBinder
import app.paging.SelectionPolicy
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.databinding.ItemSocialMessageBinding
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.messenger.network.model.SocialMessage
import app.endpoints.OkResult
import com.netease.buff.core.network.ValidatedResult
import ui.dialog.HighlightTextFormatter
import ui.dialog.ImageUrlResolver
import notification.NotificationCenter
import requests.SocialMessagesRequest
import res.Colors
import res.Strings
import app.util.asActivity
import extensions.getColorCompat
import extensions.hide
import util.layoutInflater
import extensions.loadImage
import extensions.onClick
import extensions.show

class SocialMessageListFragment : ListFragment() {

    override var hasToolbar = false

    override var hasSearchBar = false

    override val titleTextResId: Int
        get() = Strings.socialMessagesTitle

    override var listDividerMargin: Int? = 0

    override var listDividerMargins: Boolean = false

    override val inPager = true

    override val multiPage: Boolean = true

    override val style = ListFragment.ListStyle.LIST

    override val emptyTextResId: Int = Strings.socialMessagesEmpty

    /**
     * The end-of-list text is the same as the empty-list text.
     */
    override val endedTextResId: Int = emptyTextResId

    val socialType: String by lazy {
        // The "type" key must match the one newInstance writes. The !! throws if this fragment is
        // created without that argument.
        requireArguments().getString("type")!!
    }

    override val basePageSize = 10

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): SocialMessageListFragment.MessageViewHolder {
        return MessageViewHolder(ItemSocialMessageBinding.inflate(parent.layoutInflater(), parent, false))
    }

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<*> {
        return SocialMessagesRequest(startPage, pageSize, socialType).fetch()
    }

    override fun parseResponse(result: OkResult<*>): Pair<Any?, List<SocialMessage>> {
        // Runs for every page response, including later pages, before the base class parses the
        // result.
        NotificationCenter.onSocialMessagesLoaded()
        @Suppress("UNCHECKED_CAST")
        return super.parseResponse(result) as Pair<Any?, List<SocialMessage>>
    }

    class MessageViewHolder(private val binding: ItemSocialMessageBinding) : RecyclerView.ViewHolder(binding.root), PagingItemBinder<SocialMessage> {

        init {
            val itemView = binding.root
            binding.sourceClickArea.onClick {
                data.sourceEntry?.jump(binding.root.context.asActivity())
            }
            itemView.onClick {
                data.entry?.jump(binding.root.context.asActivity())
            }
        }

        /**
         * The click listeners set up in init read this field when clicked, so a recycled holder
         * always opens the item it last bound. A click before the first bind would throw.
         */
        private lateinit var data: SocialMessage

        override fun bind(dataPosition: Int, item: SocialMessage) {
            data = item
            binding.avatar.load(item.user?.avatar, item.user?.decoration)
            binding.nickname.text = item.user?.displayName(itemView.resources) ?: ""
            val titleColor = item.user?.decoration?.nameColor ?: Colors.defaultName
            binding.nickname.setTextColor(getColorCompat(titleColor))
            // createdAt is in seconds
            binding.time.text = HighlightTextFormatter.formatTime(binding.root.context, item.createdAt * 1000L)
            binding.comment.text = item.comment
            // Both a null and an empty original comment hide the view.
            if (item.originalComment?.isNotEmpty() == true) {
                binding.originalComment.show()
                binding.originalComment.text = item.originalComment
            } else {
                binding.originalComment.hide()
            }
            // Only null hides the cover, so an empty string still shows it.
            if (item.originalCover == null) {
                binding.originalCover.hide()
            } else {
                binding.originalCover.show()
                binding.originalCover.loadImage(item.originalCover, ImageUrlResolver.thumbnail(), false)
            }
            binding.originalTitle.text = item.originalTitle
            binding.originalContent.text = item.originalContent
        }
    }

    companion object {

        fun newInstance(socialType: String): SocialMessageListFragment {
            val fragment = SocialMessageListFragment()
            fragment.arguments = bundleOf("type" to socialType)
            return fragment
        }
    }
}
