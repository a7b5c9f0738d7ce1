package remark

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import appcontext.AppContextHolder
import com.netease.buff.R

/**
 * The remark texts the asset rows show and edit, read from [RemarkManager] under the names the
 * rows use.
 */
object RemarkFormatter {

    /** The remark of [assetId], or null when it has none. */
    fun getRemark(assetId: String): String? = RemarkManager.getRemark(assetId)

    /** The tag of [assetId]'s remark, or null. */
    fun getRemarkTags(assetId: String): String? = RemarkManager.getRemarkTag(assetId)

    /** Same as [getRemark]. */
    fun remarkOf(assetId: String): String? = getRemark(assetId)

    /** Same as [getRemarkTags]. */
    fun remarkStyleOf(assetId: String): String? = getRemarkTags(assetId)

    /** The remark of [assetId] as a row shows it: its text, or null when it has none. */
    fun formatRemark(assetId: String): String? = getRemark(assetId)

    /** Same as [getRemark]: the tag a selling row shows on the asset. */
    fun getTag(assetId: String): String? = getRemark(assetId)

    /** Same as [getRemarkTags]: the style of the tag a selling row shows. */
    fun getTagColor(assetId: String): String? = getRemarkTags(assetId)

    /** The info of [assetId]'s remark: its tag, or null. */
    fun getRemarkInfo(assetId: String): String? = getRemarkTags(assetId)

    /** The colour the remark of this asset id shows in: highlighted when the remark has a tag, else the secondary text colour. */
    fun String.textColorOf(): Int = ContextCompat.getColor(AppContextHolder.get(),
        if (getRemarkTags(this).isNullOrBlank()) R.color.text_secondary else R.color.highlight)

    /** The background of the remark of this asset id: a rounded shape of its [textColorOf], faint. */
    fun String.backgroundOf(): Drawable = GradientDrawable().apply {
        cornerRadius = 2 * AppContextHolder.get().resources.displayMetrics.density
        setColor(ColorUtils.setAlphaComponent(textColorOf(), 0x1A))
    }
}
