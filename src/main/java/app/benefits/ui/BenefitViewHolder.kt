/*
 * Binds a ListItem.BenefitItem into a clickable card. The title is the benefit's title followed by
 * its dispense sources. The time line depends on whether the benefit is owned. The card background
 * is one mutated drawable per holder: its tint mode is fixed once in init, and bind changes only
 * its tint colour, so recycled holders repaint correctly.
 */
package app.benefits.ui

import android.graphics.PorterDuff
import android.text.SpannableStringBuilder
import androidx.core.graphics.drawable.DrawableCompat
import com.netease.buff.databinding.BenefitBinding
import app.benefits.ui.MyBenefitsFragment.ListItem
import com.netease.buff.R
import com.netease.buff.points_coupons.model.Benefit
import extensions.appendSpanned
import util.dpToPx
import extensions.getDrawableCompat
import util.getString
import extensions.onClick
import extensions.toLaunchable
import spans.ColorSpan
import ui.dialog.HighlightTextFormatter

class BenefitViewHolder(private val binding: BenefitBinding): BaseViewHolder(binding.root) {
    private lateinit var data: Benefit
    /**
     * mutate() keeps this holder's tint off other drawables loaded from the same resource, so
     * cards don't recolour each other.
     */
    private val background = binding.root.resources.getDrawableCompat(R.drawable.bg_benefit).mutate()

    /**
     * Returns null for a null timestamp, otherwise formats ts scaled by 1000; for example, 1700 is
     * passed on as 1700000.
     */
    fun formatTimestamp(ts: Long?) = ts?.let { HighlightTextFormatter.formatTime(ts.times(1000)) }

    init {
        binding.root.onClick {
            // Reads the benefit set by the latest bind. Benefits without an entry do nothing here.
            this.data.entry?.launch(this.binding.root.context.toLaunchable())
        }
        binding.root.background = background
        // The tint mode is set once; each bind only swaps the tint colour, which is combined with
        // the background in ADD mode.
        DrawableCompat.setTintMode(background, PorterDuff.Mode.ADD)
    }

    override fun bind(dataPosition: Int, item: ListItem) {
        val itemData = item as ListItem.BenefitItem
        val res = itemView.resources
        data = itemData.data

        // Empty or null sources leave the plain title. Otherwise null sources are skipped, and
        // each remaining source is appended after the title.
        binding.title.text = itemData.data.dispenseSources.let { coupons ->
            if (coupons.isNullOrEmpty()) {
                itemData.data.title
            } else {
                SpannableStringBuilder().apply {
                    appendSpanned(itemData.data.title)
                    coupons.forEach { coupon ->
                        if (coupon != null) {
                            // A spanned "X" built with ColorSpan of 4 dp goes before each source's
                            // own appended text.
                            appendSpanned("X", ColorSpan(res.dpToPx(4)))
                            coupon.appendTo(this, true)
                        }
                    }
                }
            }
        }

        binding.description.text = itemData.data.description
        val startTime = formatTimestamp(itemData.data.timestamp)

        // Owned cards take the benefit's own colour as tint. The time label falls back to an empty
        // string when there is no timestamp.
        if (itemData.data.owned) {
            DrawableCompat.setTint(background, itemData.data.color)
            binding.time.text = startTime?.let { getString(R.string.my_benefits_owned_time, it) } ?: ""
        } else {
            // grey tint for benefits that are not owned
            DrawableCompat.setTint(background, -7566196)
            binding.time.text = startTime?.let { getString(R.string.my_benefits_unowned_time, it) } ?: ""
        }

        // Cards whose benefit has no entry are made non-clickable on every bind, because recycled
        // holders may have been clickable before.
        binding.root.isClickable = itemData.data.entry != null
    }
}
