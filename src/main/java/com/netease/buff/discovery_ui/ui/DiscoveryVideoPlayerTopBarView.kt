/*
 * A top bar for the video player screen. bind makes the back button finish the activity with an
 * exit animation. The avatar and name are each shown only when given, and the whole user block is
 * hidden when both are null.
 */
package com.netease.buff.discovery_ui.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.netease.buff.core.BuffActivity
import com.netease.buff.databinding.DiscoveryVideoPlayerTopBarBinding
import extensions.gone
import extensions.loadAvatar
import extensions.onClick
import extensions.visible
import com.netease.buff.R

class DiscoveryVideoPlayerTopBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defaultStyle: Int = 0
) : FrameLayout(context, attrs, defaultStyle) {

    /**
     * Inflated and attached on first access, so the children are only added once bind first reads
     * the binding.
     */
    private val binding by lazy { DiscoveryVideoPlayerTopBarBinding.inflate(LayoutInflater.from(this.context), this, true) }

    fun bind(activity: BuffActivity, avatarUrl: String?, nameText: CharSequence?, avatarOnClick: (() -> Unit)?) {
        binding.back.onClick {
            activity.finish()
            activity.overridePendingTransition(0, R.anim.activity_out)
        }
        if (avatarUrl == null && nameText == null) {
            binding.userInfoLayout.gone()
        } else {
            binding.userInfoLayout.visible()
        }
        if (avatarUrl == null) {
            binding.avatar.gone()
        } else {
            binding.avatar.visible()
            binding.avatar.loadAvatar(avatarUrl)
        }
        if (nameText == null) {
            binding.name.gone()
        } else {
            binding.name.visible()
            binding.name.text = nameText
        }
        // The listener is set even when the block is hidden or avatarOnClick is null; with a null
        // callback a tap does nothing.
        binding.userInfoLayout.onClick { avatarOnClick?.invoke() }
    }
}
