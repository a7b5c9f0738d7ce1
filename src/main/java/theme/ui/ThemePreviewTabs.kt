package theme.ui

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import com.netease.buff.R

/** The five tabs of the main screen's bottom bar, in order: icons and labels. */
private val TAB_ICONS = intArrayOf(R.drawable.tab_home, R.drawable.tab_discovery, R.drawable.tab_inventory, R.drawable.tab_message, R.drawable.tab_mine)
private val TAB_LABELS = intArrayOf(R.string.global_tab_home, R.string.global_tab_store, R.string.global_tab_inventory, R.string.global_tab_message, R.string.global_tab_mine)

/** The icon row of a theme preview's bottom bar: one icon a tab, tinted as the theme tints it. */
class ThemePreviewTabsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val icons = TAB_ICONS.map { icon ->
        ImageView(context).also {
            it.setImageResource(icon)
            it.scaleType = ImageView.ScaleType.CENTER_INSIDE
            addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    /** Tints the tabs' icons with the colour resources [colors], in tab order. */
    fun setTabColor(vararg colors: Int) {
        icons.zip(colors.toList()).forEach { (icon, color) ->
            ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(ContextCompat.getColor(context, color)))
        }
    }
}

/** The label row of a theme preview's bottom bar: one label a tab, in the theme's colours. */
class ThemePreviewTabTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val labels = TAB_LABELS.map { label ->
        TextView(context).also {
            it.setText(label)
            it.textSize = 10f
            it.gravity = Gravity.CENTER
            it.maxLines = 1
            addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    init {
        orientation = HORIZONTAL
    }

    /** Colours the tabs' labels with the colour resources [colors], in tab order. */
    fun setTextColor(vararg colors: Int) {
        labels.zip(colors.toList()).forEach { (label, color) ->
            label.setTextColor(ContextCompat.getColor(context, color))
        }
    }
}
