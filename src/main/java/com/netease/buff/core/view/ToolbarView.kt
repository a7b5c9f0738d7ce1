package com.netease.buff.core.view

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.ColorStateList
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.ImageViewCompat

/**
 * The screens' top bar: an optional status-bar spacer above a row with the drawer icon (back, by
 * default) and the title. [icon] picks the drawer icon: 0 none, any other value the back arrow.
 */
open class ToolbarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val statusBarView = View(context)
    private val bar = FrameLayout(context)
    val drawerIconView = ImageView(context)
    val titleView = TextView(context)

    private var drawerClickListener: (() -> Unit)? = null

    /** Whether a game theme colours the bar; the plain bar has none. */
    val inGameTheme: Boolean = false

    /** The drawer icon mode: 0 shows none, other values the back arrow. */
    @set:JvmName("applyIcon")
    var icon: Int = 1
        set(value) {
            field = value
            drawerIconView.visibility = if (value == 0) View.GONE else View.VISIBLE
        }

    fun setIcon(value: Int) {
        icon = value
    }

    /** Whether a spacer as high as the status bar sits above the bar. */
    var statusBar: Boolean = false
        set(value) {
            field = value
            statusBarView.visibility = if (value) View.VISIBLE else View.GONE
        }

    var title: CharSequence?
        get() = titleView.text
        set(value) {
            titleView.text = value
        }

    init {
        orientation = VERTICAL
        val statusBarHeightId = resources.getIdentifier("status_bar_height", "dimen", "android")
        val statusBarHeight = if (statusBarHeightId != 0) resources.getDimensionPixelSize(statusBarHeightId) else 0
        addView(statusBarView, LayoutParams(LayoutParams.MATCH_PARENT, statusBarHeight))
        val barHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, resources.displayMetrics).toInt()
        addView(bar, LayoutParams(LayoutParams.MATCH_PARENT, barHeight))

        drawerIconView.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
        drawerIconView.scaleType = ImageView.ScaleType.CENTER
        drawerIconView.setOnClickListener {
            val listener = drawerClickListener
            if (listener != null) {
                listener()
            } else {
                findActivity(context)?.onBackPressed()
            }
        }
        bar.addView(drawerIconView, FrameLayout.LayoutParams(barHeight, barHeight, Gravity.START or Gravity.CENTER_VERTICAL))

        titleView.textSize = 17f
        titleView.maxLines = 1
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.gravity = Gravity.CENTER
        bar.addView(titleView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER).apply { marginStart = barHeight; marginEnd = barHeight })
        statusBar = false
    }

    fun setTitle(titleRes: Int) {
        titleView.setText(titleRes)
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    fun setTitleColor(color: Int) {
        titleView.setTextColor(color)
    }

    fun setDrawerIconColor(color: Int) {
        ImageViewCompat.setImageTintList(drawerIconView, ColorStateList.valueOf(color))
    }

    /** Centres the title in the room between the drawer icon and [padding] pixels of views on the right. */
    fun setTitleEndPadding(padding: Int) {
        titleView.layoutParams = (titleView.layoutParams as FrameLayout.LayoutParams).apply { width = FrameLayout.LayoutParams.MATCH_PARENT; gravity = Gravity.START or Gravity.CENTER_VERTICAL; marginStart = drawerIconView.layoutParams.width; marginEnd = padding }
    }

    /** What a tap on the drawer icon does; by default the activity goes back. */
    fun setOnDrawerClickListener(listener: () -> Unit) {
        drawerClickListener = listener
    }

    private fun findActivity(context: Context): Activity? = when (context) {
        is Activity -> context
        is ContextWrapper -> findActivity(context.baseContext)
        else -> null
    }
}
