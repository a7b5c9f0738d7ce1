/*
 * Shows an announcement's text and, on tap, launches the entry attached to it. Web entries are
 * first re-parsed from their URL so a link that maps to another entry opens as that entry, falling
 * back to the original entry when parsing yields nothing.
 */
package com.netease.buff.topic.ui

import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.topic.model.TopicAnnouncementItem
import com.netease.buff.databinding.AnnouncementBinding
import util.launchable
import extensions.onClick

class TopicAnnouncementViewHolder(private val binding: AnnouncementBinding) : RecyclerView.ViewHolder(binding.root) {

    private var item: TopicAnnouncementItem? = null

    init {
        binding.root.onClick {
            // Taps before the first bind do nothing, since item is still null, and an item without
            // an entry is ignored.
            val data = item ?: return@onClick
            val entry = data.entry
            if (entry != null) {
                if (entry.type == Entry.Type.WEB.value) {
                    (Entry.fromUrl(entry.url ?: "") ?: entry).launch(binding.root.context.launchable())
                } else {
                    entry.launch(binding.root.context.launchable())
                }
            }
        }
    }

    fun bind(data: TopicAnnouncementItem) {
        item = data
        binding.announcementText.text = data.content
    }
}
