package options

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.netease.buff.R

/**
 * How a grid of assets is shown: as full cards ([NORMAL]) or as small thumbnails ([THUMBNAIL]).
 * The order is the order of the search bar's display-mode tabs.
 */
enum class DisplayMode(@DrawableRes private val iconRes: Int, @StringRes private val labelRes: Int) {
    NORMAL(R.drawable.ic_display_list, R.string.display_mode_normal),
    THUMBNAIL(R.drawable.ic_display_grid, R.string.display_mode_thumbnail);

    /** The tab's label. */
    @StringRes
    fun labelResId(): Int = labelRes

    /** The tab's icon. */
    fun icon(context: Context): Drawable = ContextCompat.getDrawable(context, iconRes)!!
}

/** The display modes, in tab order. */
fun displayModes(): List<DisplayMode> = DisplayMode.values().toList()
