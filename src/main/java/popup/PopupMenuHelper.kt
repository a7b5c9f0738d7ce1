package popup

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.netease.buff.R

/**
 * Pop-up menus: a column of text items shown next to an anchor view.
 */
object PopupMenuHelper {

    /**
     * Shows [items] as a menu; [bindItem] fills each item's TextView (and dismisses the window
     * when an item acts). The point of [anchor] named by [anchorGravity] (e.g. BOTTOM | END)
     * meets the corner of the menu named by [popupGravity] (e.g. TOP | END). The menu is
     * [widthRatio] times as wide as its widest item.
     */
    fun <T> show(
        activity: Activity,
        items: List<T>,
        bindItem: (View, T, PopupWindow) -> Unit,
        anchor: View,
        anchorGravity: Int = Gravity.BOTTOM or Gravity.END,
        popupGravity: Int = Gravity.TOP or Gravity.END,
        widthRatio: Float = 1.0F
    ): PopupWindow {
        val column = LinearLayout(activity)
        column.orientation = LinearLayout.VERTICAL
        column.setBackgroundColor(ContextCompat.getColor(activity, R.color.popup_background))
        val window = PopupWindow(column, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        window.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(activity, R.color.popup_background)))
        window.elevation = activity.resources.getDimension(R.dimen.popup_elevation)
        window.isOutsideTouchable = true

        val padding = (16 * activity.resources.displayMetrics.density).toInt()
        for (item in items) {
            val itemView = TextView(activity)
            itemView.setPadding(padding, padding, padding, padding)
            itemView.setTextColor(ContextCompat.getColor(activity, R.color.popup_text))
            itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.popup_item_background))
            column.addView(itemView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            bindItem(itemView, item, window)
        }

        column.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val width = (column.measuredWidth * widthRatio).toInt()
        val height = column.measuredHeight
        window.width = width
        showAt(window, anchor, anchorGravity, popupGravity, width, height, 0, 0)
        return window
    }

    /**
     * Shows [items] as a menu of rows inflated from [itemLayoutID]; [onItemViewCreated] fills each
     * row (and dismisses the window when a row acts). Placed as with the other [show], then moved
     * by [xOffset] and [yOffset]. With [useWidthFraction] the menu is [popupWidthFraction] of the
     * screen wide; a [heightFraction] above 0 makes it that fraction of the screen high.
     */
    fun <T> show(
        context: Context,
        items: List<T>,
        itemLayoutID: Int = R.layout.popup_text_item,
        onItemViewCreated: (View, T, PopupWindow) -> Unit,
        anchor: View,
        anchorGravity: Int = Gravity.BOTTOM or Gravity.END,
        popupGravity: Int = Gravity.TOP or Gravity.END,
        yOffset: Int = 0,
        xOffset: Int = 0,
        useWidthFraction: Boolean = false,
        popupWidthFraction: Float = 1.0F,
        heightFraction: Float = 0F
    ): PopupWindow {
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        column.setBackgroundColor(ContextCompat.getColor(context, R.color.popup_background))
        val window = PopupWindow(column, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        window.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.popup_background)))
        window.elevation = context.resources.getDimension(R.dimen.popup_elevation)
        window.isOutsideTouchable = true

        val inflater = LayoutInflater.from(context)
        for (item in items) {
            val itemView = inflater.inflate(itemLayoutID, column, false)
            column.addView(itemView)
            onItemViewCreated(itemView, item, window)
        }

        val metrics = context.resources.displayMetrics
        column.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val width = if (useWidthFraction) (metrics.widthPixels * popupWidthFraction).toInt() else column.measuredWidth
        val height = if (heightFraction > 0F) (metrics.heightPixels * heightFraction).toInt() else column.measuredHeight
        window.width = width
        if (heightFraction > 0F) window.height = height
        showAt(window, anchor, anchorGravity, popupGravity, width, height, xOffset, yOffset)
        return window
    }

    private fun showAt(window: PopupWindow, anchor: View, anchorGravity: Int, popupGravity: Int, width: Int, height: Int, xOffset: Int, yOffset: Int) {
        val location = IntArray(2)
        anchor.getLocationInWindow(location)
        val layoutDirection = anchor.layoutDirection
        val anchorH = Gravity.getAbsoluteGravity(anchorGravity, layoutDirection) and Gravity.HORIZONTAL_GRAVITY_MASK
        val popupH = Gravity.getAbsoluteGravity(popupGravity, layoutDirection) and Gravity.HORIZONTAL_GRAVITY_MASK
        val pointX = location[0] + when (anchorH) {
            Gravity.RIGHT -> anchor.width
            Gravity.CENTER_HORIZONTAL -> anchor.width / 2
            else -> 0
        }
        val pointY = location[1] + when (anchorGravity and Gravity.VERTICAL_GRAVITY_MASK) {
            Gravity.BOTTOM -> anchor.height
            Gravity.CENTER_VERTICAL -> anchor.height / 2
            else -> 0
        }
        val x = pointX - when (popupH) {
            Gravity.RIGHT -> width
            Gravity.CENTER_HORIZONTAL -> width / 2
            else -> 0
        }
        val y = pointY - when (popupGravity and Gravity.VERTICAL_GRAVITY_MASK) {
            Gravity.BOTTOM -> height
            Gravity.CENTER_VERTICAL -> height / 2
            else -> 0
        }
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, x + xOffset, y + yOffset)
    }
}
