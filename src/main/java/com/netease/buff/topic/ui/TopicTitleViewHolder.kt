/*
 * Renders a fixed title row in the topic color: an icon drawn through a span, a space, then the
 * topic title string. Tapping anywhere on the row opens the post router from the row's context.
 */
package com.netease.buff.topic.ui

import android.text.SpannableStringBuilder
import androidx.recyclerview.widget.RecyclerView
import app.listing.router.PostRouter
import span.DrawableSpan
import com.netease.buff.databinding.TitleBinding
import res.AuditTypeRes
import topicres.TopicColors
import topicres.TopicDrawables
import utils.appendStyled
import extensions.color
import extensions.drawable
import util.launchable
import extensions.onClick
import extensions.string

class TopicTitleViewHolder(private val binding: TitleBinding) : RecyclerView.ViewHolder(binding.root) {

    init {
        binding.root.onClick {
            PostRouter.open(binding.root.context.launchable())
        }
    }

    fun bindTitle() {
        binding.titleText.setTextColor(color(TopicColors.original_topic))
        binding.titleText.text = SpannableStringBuilder().apply {
            // The drawable span is attached to this one-space text, so the icon takes that
            // character's place. The plain space after it keeps a gap before the title.
            appendStyled(" ", DrawableSpan(binding.root.drawable(TopicDrawables.titleIcon)))
            appendStyled(" ")
            appendStyled(string(AuditTypeRes.topicTitle))
        }
    }
}
