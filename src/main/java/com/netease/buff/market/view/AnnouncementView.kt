/*
 * Inflates the announcement block layout into this ConstraintLayout and exposes its content,
 * container, close and icon views. The companion's showAnnouncement works on a block binding
 * passed in, not on a view instance. It hides the block when there is nothing to show or the
 * announcement was dismissed. Otherwise it shows the block, rebuilds its background only when
 * needed, wires the close button to report the dismissed announcement, and makes the whole block
 * clickable only if the announcement has an action.
 */
package com.netease.buff.market.view

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import appcontext.AppContextHolder
import com.netease.buff.databinding.AnnouncementBlockBinding
import com.netease.buff.databinding.FragmentBargainListBinding
import com.netease.buff.core.model.config.Announcement
import com.netease.ps.sparrow.activity.ActivityLaunchable
import app.resources.ColorRes
import extensions.gone
import extensions.onClick
import extensions.resolveColor
import extensions.setVisible
import util.viewInflater
import extensions.visible

class AnnouncementView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated with attachToRoot true, so the block's children are added to this view. The view
     * fields below read from binding, so they must stay declared after it.
     */
    val binding = AnnouncementBlockBinding.inflate(viewInflater, this, true)
    val contentView: View = binding.announcementContent
    val containerView: ViewGroup = binding.announcementContainer
    val closeView: ImageView = binding.announcementClose
    val iconView: ImageView = binding.announcementIcon

    companion object {
        fun showAnnouncement(
            launchable: ActivityLaunchable,
            resources: Resources,
            listPageBinding: FragmentBargainListBinding? = null,
            announcementBlock: AnnouncementBlockBinding,
            announcementClosed: Announcement?,
            getCurrentConfig: () -> Announcement?,
            onClose: (Announcement) -> Unit,
            marqueeTextColor: Int = Color.WHITE,
            marqueeBgColor: Int = AppContextHolder.get().resolveColor(ColorRes.marqueeBackground),
            allowClose: Boolean = true
        ) {
            val current = getCurrentConfig()
            val content = current?.content
            // The dismissed announcement is compared with ==, so Announcement's equality decides
            // whether a previously closed announcement stays hidden.
            if (current == null || content == null || content.isBlank() || current == announcementClosed) {
                announcementBlock.root.gone()
                return
            }

            // The outer wrapper is only made visible here; the early return above hides just the
            // block and leaves the wrapper as it was.
            listPageBinding?.announcementWrapper?.visible()
            val blockContainer = announcementBlock.root
            blockContainer.visible()

            val marqueeContent = announcementBlock.announcementContent
            // The existing background is kept unless isBackgroundStale reports it stale, so
            // repeated calls with the same announcement reuse it.
            if (current.isBackgroundStale(marqueeContent.background)) {
                marqueeContent.background = current.createBackground(resources, marqueeTextColor, marqueeBgColor)
            }

            val closeView = announcementBlock.announcementClose
            closeView.setVisible(allowClose)
            // The block is hidden first, then current goes to onClose; a caller passing it back as
            // announcementClosed keeps it hidden on later calls.
            closeView.onClick {
                blockContainer.gone()
                onClose(current)
            }

            if (current.hasAction()) {
                blockContainer.onClick {
                    current.performAction(launchable)
                }
            } else {
                // With no action, the container is set non-clickable instead of getting a click
                // listener.
                blockContainer.isClickable = false
            }
        }
    }
}
