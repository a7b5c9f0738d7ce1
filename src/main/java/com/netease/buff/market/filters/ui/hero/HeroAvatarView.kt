package com.netease.buff.market.filters.ui.hero

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.netease.buff.R
import extensions.loadImage

/**
 * A hero of the hero filter: its avatar over its name. A picked hero (selected) shows its name
 * highlighted and its avatar at full strength; the others are dimmed.
 */
class HeroAvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    private val avatar = ImageView(context).apply {
        val size = (48 * resources.displayMetrics.density).toInt()
        layoutParams = LayoutParams(size, size)
        scaleType = ImageView.ScaleType.CENTER_CROP
    }

    private val name = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
        gravity = Gravity.CENTER
        maxLines = 1
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        val padding = (4 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        addView(avatar)
        addView(name)
        renderSelection()
    }

    fun setName(text: CharSequence?) {
        name.text = text
    }

    /** Loads the avatar at [url], showing [placeholder] meanwhile. */
    fun loadImage(url: String?, placeholder: Drawable) {
        avatar.loadImage(url, placeholder = placeholder)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        renderSelection()
    }

    private fun renderSelection() {
        // Called from the superclass constructor (setSelected) before the children exist.
        @Suppress("SENSELESS_COMPARISON")
        if (avatar == null || name == null) return
        avatar.alpha = if (isSelected) 1f else 0.5f
        name.setTextColor(ContextCompat.getColor(context, if (isSelected) R.color.text_highlight else R.color.text_secondary))
    }
}
