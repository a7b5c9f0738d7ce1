/*
 * Header for a user-show list that holds the empty-state text and one item row with a time line
 * and an IP-location label. The header layout is inflated and attached to this view on first
 * access of the binding, and the init block forces that at construction. The empty view is shown
 * only when the feature flag is on. Publish info and time/location binding both write the same
 * time view, so whichever runs last decides its text.
 */
package com.netease.buff.usershow.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.LinearLayoutCompat
import com.netease.buff.core.PersistentConfig
import com.netease.buff.R
import com.netease.buff.databinding.UserShowListHeaderBinding
import com.netease.buff.databinding.UserShowListHeaderItemBinding
import util.getString
import util.layoutInflater
import ext.setGone
import extensions.setVisible
import features.AppFeatureFlags
import ui.dialog.HighlightTextFormatter

class UserShowListHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defaultStyle: Int = 0
) : LinearLayoutCompat(context, attrs, defaultStyle) {

    /**
     * Inflates with attach-to-parent true, so the header layout becomes this view's child the
     * first time any binding is read.
     */
    private val bindingLazy = lazy {
        UserShowListHeaderBinding.inflate(layoutInflater, this, true)
    }

    /**
     * Reading the item binding goes through the header binding, so it also triggers inflation.
     */
    private val itemBindingLazy = lazy {
        binding.item
    }

    private val itemBinding: UserShowListHeaderItemBinding get() = itemBindingLazy.value

    val binding: UserShowListHeaderBinding get() = bindingLazy.value

    /**
     * Runs at construction, so inflation happens then and the replies row starts hidden in every
     * instance.
     */
    init {
        itemBinding.replies.setGone()
    }

    fun hideEmptyView() {
        binding.emptyView.setGone()
    }

    fun updateEmptyView() {
        if (AppFeatureFlags.isEnabled()) {
            binding.emptyView.setVisible()
            binding.emptyView.text = getString(R.string.user_show_empty)
            binding.emptyView.isClickable = false
        } else {
            binding.emptyView.setGone()
        }
    }

    /** Shows when the show was published ([tsMillis]) and, when known, the [nickname] of its author on the time line. */
    fun setPublishInfo(tsMillis: Long, nickname: String?) {
        itemBinding.time.setVisible()
        val time = HighlightTextFormatter.formatTime(context, tsMillis)
        // A null or blank nickname shows only the formatted time; otherwise both go into the
        // formatted publish string.
        itemBinding.time.text = if (nickname.isNullOrBlank()) time else getString(R.string.user_show_publish_info, time, nickname)
    }

    fun bindTimeAndLocation(tsMillis: Long, ipLocation: String?) {
        itemBinding.time.setVisible()
        itemBinding.time.text = HighlightTextFormatter.formatTime(context, tsMillis)
        if (!ipLocation.isNullOrEmpty()) {
            itemBinding.ipLocation.setVisible()
            itemBinding.ipLocation.text = getString(R.string.user_show_ip_location, ipLocation)
            // The label's enabled state follows PersistentConfig.firstHintIpLocation each time
            // this runs.
            itemBinding.ipLocation.isEnabled = PersistentConfig.firstHintIpLocation
        } else itemBinding.ipLocation.setGone()
    }
}
