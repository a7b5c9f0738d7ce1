package app.ui2

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView
import com.netease.buff.R

/**
 * Shows lists of choices (sort orders, filter values, accounts, ...) in a popup next to the view
 * that opened them. Each row is bound by the caller, which also gets the window to dismiss it.
 *
 * A popup opens on the side [Gravity.BOTTOM] or [Gravity.TOP] of its gravity names (below by
 * default) and moves to the other side when there is no room (the fallback gravity); with
 * [Gravity.END] it is aligned to the anchor's end edge instead of its start.
 */
object PopupHelper {

    /** Rows whose view is a plain [TextView]. */
    private fun textRow(parent: ViewGroup): View = TextView(parent.context).apply {
        val dp = parent.resources.displayMetrics.density
        setPaddingRelative((16 * dp).toInt(), (12 * dp).toInt(), (16 * dp).toInt(), (12 * dp).toInt())
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /** Rows inflated from [layout]. */
    private fun layoutRow(layout: Int): (ViewGroup) -> View = { parent -> LayoutInflater.from(parent.context).inflate(layout, parent, false) }

    /**
     * Shows [items] as rows made by [createRow] and bound by [bind], next to [anchor]. Returns the
     * window shown.
     */
    private fun <T> showList(
        context: Context,
        items: List<T>,
        createRow: (ViewGroup) -> View,
        bind: (View, T, PopupWindow) -> Unit,
        anchor: View,
        gravity: Int,
        xOffset: Int = 0,
        yOffset: Int = 0,
        dimAmount: Float = 0f,
        elevation: Float? = null
    ): PopupWindow {
        val container = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val content = ScrollView(context).apply { addView(container) }
        val window = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        items.forEach { item ->
            val row = createRow(container)
            container.addView(row)
            bind(row, item, window)
        }
        showWindow(window, content, anchor, gravity, xOffset, yOffset, dimAmount, elevation)
        return window
    }

    private fun showWindow(window: PopupWindow, content: View, anchor: View, gravity: Int, xOffset: Int, yOffset: Int, dimAmount: Float, elevation: Float?, background: Int = Color.WHITE) {
        window.setBackgroundDrawable(ColorDrawable(background))
        window.isOutsideTouchable = true
        window.elevation = elevation ?: (8 * anchor.resources.displayMetrics.density)
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val horizontal = when (Gravity.getAbsoluteGravity(gravity, anchor.layoutDirection) and Gravity.HORIZONTAL_GRAVITY_MASK) {
            Gravity.RIGHT -> Gravity.RIGHT
            Gravity.LEFT -> Gravity.LEFT
            else -> Gravity.START
        }
        val y = if (gravity and Gravity.VERTICAL_GRAVITY_MASK == Gravity.TOP) {
            yOffset - anchor.height - content.measuredHeight
        } else {
            yOffset
        }
        window.showAsDropDown(anchor, xOffset, y, horizontal)
        if (dimAmount > 0f) {
            dimBehind(window, dimAmount)
        }
    }

    /** Dims what lies behind the shown [window] by [amount] (0 to 1). */
    private fun dimBehind(window: PopupWindow, amount: Float) {
        val root = window.contentView.rootView
        val params = root.layoutParams as? WindowManager.LayoutParams ?: return
        val windowManager = root.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        params.dimAmount = amount
        windowManager.updateViewLayout(root, params)
    }

    /** Text rows (the row view is a [TextView]) below [anchorView], or above it without room. */
    fun <T> showPopup(
        context: Context,
        items: List<T>,
        bindView: (View, T, PopupWindow) -> Unit,
        anchorView: View,
        windowGravity: Int = Gravity.START or Gravity.BOTTOM,
        windowMarketGravity: Int = Gravity.START or Gravity.TOP
    ): PopupWindow = showList(context, items, ::textRow, bindView, anchorView, windowGravity)

    /** Text rows (the row view is a [TextView]) below [anchor], or above it without room. */
    fun <T> showDropDown(
        context: Context,
        items: List<T>,
        bindItem: (View, T, PopupWindow) -> Unit,
        anchor: View,
        gravity: Int = Gravity.START or Gravity.BOTTOM,
        fallbackGravity: Int = Gravity.START or Gravity.TOP
    ): PopupWindow = showList(context, items, ::textRow, bindItem, anchor, gravity)

    /** Choice rows (layout `choice_item`) below [anchor], or above it without room. */
    fun <T> showListPopup(
        context: Context,
        items: List<T>,
        bindItem: (View, T, PopupWindow) -> Unit,
        anchor: View,
        gravity: Int = Gravity.START or Gravity.BOTTOM,
        fallbackGravity: Int = Gravity.START or Gravity.TOP
    ): PopupWindow = showList(context, items, layoutRow(R.layout.choice_item), bindItem, anchor, gravity)

    /**
     * Choice rows (layout `choice_item`) below [anchor] moved by [xOffset] and [yOffset] ([yOffset]
     * upwards when [yNegative]), dimming the screen behind by [dimAmount].
     */
    fun <T> showPopup(
        context: Context,
        items: List<T>,
        onBind: (View, T, PopupWindow) -> Unit,
        anchor: View,
        gravity: Int = Gravity.START or Gravity.BOTTOM,
        fallbackGravity: Int = Gravity.START or Gravity.TOP,
        xOffset: Int = 0,
        yOffset: Int = 0,
        yNegative: Boolean = false,
        dimAmount: Float = 0f,
        elevation: Float? = null
    ): PopupWindow = showList(
        context, items, layoutRow(R.layout.choice_item), onBind, anchor, gravity,
        xOffset = xOffset, yOffset = if (yNegative) -yOffset else yOffset, dimAmount = dimAmount, elevation = elevation
    )

    /**
     * Rows inflated from [popupLayoutResId] (choice rows, `choice_item`, by default) below [anchor]
     * moved by [xOff] and [yOff], or above it without room; with [dimBackground] the screen behind
     * is dimmed by [dimAmount].
     */
    fun <T> showPopup(
        context: Context,
        items: List<T>,
        bindItemView: (View, T, PopupWindow) -> Unit,
        anchor: View,
        popupLayoutResId: Int = R.layout.choice_item,
        gravity: Int = Gravity.START or Gravity.BOTTOM,
        anchorGravity: Int = Gravity.START or Gravity.TOP,
        xOff: Int = 0,
        yOff: Int = 0,
        dimBackground: Boolean = false,
        dimAmount: Float = 0f,
        elevation: Float? = null
    ): PopupWindow = showList(
        context, items, layoutRow(popupLayoutResId), bindItemView, anchor, gravity,
        xOffset = xOff, yOffset = yOff, dimAmount = if (dimBackground) dimAmount else 0f, elevation = elevation
    )

    /** Rows inflated from [itemLayout] below [anchor], or above it without room. */
    fun <T> showPopupList(
        context: Context,
        items: List<T>,
        itemLayout: Int,
        bindItem: (View, T, PopupWindow) -> Unit,
        anchor: View,
        gravity: Int = Gravity.START or Gravity.BOTTOM,
        dropDownGravity: Int = Gravity.START or Gravity.TOP
    ): PopupWindow = showList(context, items, layoutRow(itemLayout), bindItem, anchor, gravity)

    /**
     * Shows [contentView] next to [screenLocationRawRelateTo], on the side [anchorGravity] names;
     * [onShow] sets the content up before it is shown.
     */
    fun show(
        context: Context,
        contentView: View,
        screenLocationRawRelateTo: View,
        anchorGravity: Int = Gravity.START or Gravity.BOTTOM,
        popupGravity: Int = Gravity.START or Gravity.TOP,
        onShow: (PopupWindow) -> Unit = {},
        onDismiss: () -> Unit = {}
    ): PopupWindow {
        val window = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        window.setOnDismissListener { onDismiss() }
        onShow(window)
        // The content draws its own background (such as a speech bubble), so the window has none.
        showWindow(window, contentView, screenLocationRawRelateTo, anchorGravity, 0, 0, 0f, null, Color.TRANSPARENT)
        return window
    }
}
