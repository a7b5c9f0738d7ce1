/*
 * Binds one receiving-account row and remembers the bound item, so the single click listener set
 * in init acts on whichever item was bound last.
 */
package com.netease.buff.settings_preferences.ui.collection

import android.view.View
import app.paging.PagingViewHolder
import com.netease.buff.databinding.CollectionSettingItemBinding
import com.netease.buff.settings_preferences.model.CollectionSettingItem
import extensions.onClick
import extensions.toLaunchable

/** One receiving account: its title, description, status in its colour and a recommended tag; a tap opens its page. */
class CollectionSettingViewHolder(private val binding: CollectionSettingItemBinding) : PagingViewHolder<CollectionSettingItem>(binding.root) {

    private var item: CollectionSettingItem? = null

    init {
        binding.root.onClick {
            // A tap before any bind, or on an item with no entry, does nothing.
            item?.entry?.launch(binding.root.context.toLaunchable())
        }
    }

    override fun bind(dataPosition: Int, item: CollectionSettingItem) {
        this.item = item
        binding.title.text = item.title
        // A missing description or status becomes empty text, which also clears text left over
        // from a recycled row.
        binding.description.text = item.desc.orEmpty()
        binding.status.text = item.statusText.orEmpty()
        binding.status.setTextColor(item.statusColorArgb)
        binding.recommend.visibility = if (item.recommend) View.VISIBLE else View.GONE
        // Rows without an entry are made non-clickable, matching the click handler's no-op.
        binding.root.isClickable = item.entry != null
    }
}
