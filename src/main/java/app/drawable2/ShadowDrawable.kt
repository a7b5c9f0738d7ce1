/*
 * Fills its bounds with a background color and draws a vertical shadow gradient strip,
 * shadowLength pixels tall, either inside the top of the bounds or just above them. Coordinates
 * start at the canvas origin rather than at bounds.left and bounds.top.
 */
package app.drawable2

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

class ShadowDrawable(
  bgColor: Int,
  private val shadowLength: Int,
  private val drawInside: Boolean = false,
  private val drawBackground: Boolean = true
) : Drawable() {
  private val paint = Paint()
  /**
   * The shadow alpha is 0x10, which is 16, so the middle gradient stop gets 16 / 3 = 5.
   */
  private val shadowColor = 0x10000000
  // Fades from transparent through a third of the shadow alpha to the full shadow color
  private val shadowGradient = GradientDrawable(
    GradientDrawable.Orientation.TOP_BOTTOM,
    intArrayOf(
      shadowColor and 0xffffff,
      (shadowColor and 0xffffff) or ((shadowColor shr 24) / 3 shl 24),
      shadowColor
    )
  )

  init {
    paint.style = Paint.Style.FILL
    paint.color = bgColor
  }

  override fun draw(canvas: Canvas) {
    val bounds = bounds
    val w = bounds.width()
    val h = bounds.height()
    val shadowRect: Rect
    // Inside: the shadow takes the top shadowLength rows, and the background starts below it.
    if (drawInside) {
      if (drawBackground) {
        canvas.drawRect(0.0f, shadowLength.toFloat(), w.toFloat(), h.toFloat(), paint)
      }
      shadowRect = Rect(0, 0, w, shadowLength)
    } else {
      if (drawBackground) {
        canvas.drawRect(0.0f, 0.0f, w.toFloat(), h.toFloat(), paint)
      }
      // Outside: the strip sits at negative y, above the bounds, so it shows only where the canvas
      // is not clipped to them.
      shadowRect = Rect(0, -shadowLength, w, 0)
    }
    shadowGradient.bounds = shadowRect
    shadowGradient.draw(canvas)
  }

  override fun setAlpha(alpha: Int) { }
  override fun setColorFilter(filter: ColorFilter?) { }

  @Suppress("DEPRECATION")
  override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

  companion object {

  }
}
