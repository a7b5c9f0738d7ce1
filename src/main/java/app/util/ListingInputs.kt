package app.util

import android.animation.ValueAnimator
import android.view.Gravity
import android.view.View
import extensions.showTooltip as showBubble
import extensions.toPriceString

/** The price as a price field shows it for editing: at most two decimals, no trailing zeros. */
fun Double.formatPriceInput(): String = toPriceString()

/** Scrolls the view's content to ([x], [y]) over [durationMillis]. */
fun View.scrollTo(x: Int, y: Int, durationMillis: Long) {
    val startX = scrollX
    val startY = scrollY
    ValueAnimator.ofFloat(0f, 1f).apply {
        duration = durationMillis
        addUpdateListener {
            val f = it.animatedFraction
            scrollTo(startX + ((x - startX) * f).toInt(), startY + ((y - startY) * f).toInt())
        }
        start()
    }
}

/** Shows [text] in a bubble above this view, or below it when not [aboveAnchor]. */
fun View.showTooltip(text: CharSequence, aboveAnchor: Boolean = true) {
    if (aboveAnchor) {
        showBubble(text, Gravity.TOP or Gravity.START, Gravity.BOTTOM or Gravity.START)
    } else {
        showBubble(text, Gravity.BOTTOM or Gravity.START, Gravity.TOP or Gravity.START)
    }
}
