/*
 * Draws a rounded-rectangle bubble with a triangular tail hanging below its bottom edge, near the
 * start or the end side. onBoundsChange must run before draw. It rebuilds outerPath, the bubble
 * outline that is filled with a horizontal gradient. It also rebuilds innerPath, which holds that
 * outline plus an inset copy under the EVEN_ODD rule, so only the border band between them is
 * filled. draw paints the gradient body and then the band in the stroke color. getPadding keeps
 * content clear of the border and the tail, and the companion create builds an instance from
 * density-scaled dp values and color resources.
 */
package app.drawable2

import android.content.res.Resources
import androidx.core.content.res.ResourcesCompat
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.view.Gravity
import app.resources.ColorRes
import app.resources.DimenRes
import app.util.PaintFactory
import util.ViewUtils

class GradientBubbleDrawable(
  private val paddingHorizontal: Int,
  private val paddingVertical: Int,
  private val strokeWidth: Int,
  private val offsetX: Int,
  private val tailLength: Int,
  private val borderCornerRadius: Int,
  private val direction: Int,
  strokeColor: Int,
  bgStartColor: Int,
  bgEndColor: Int,
) : Drawable() {
  /**
   * The fill paint's color is overridden visually by the gradient shader that onBoundsChange
   * assigns.
   */
  private val bgPaint = PaintFactory.createPaint(this, bgStartColor, true)
  private val strokePaint = PaintFactory.createPaint(this, strokeColor, true).apply {
    strokeWidth = strokeWidth.toFloat()
  }
  private val bounds = Rect()
  private val innerPath = Path()
  private val outerPath = Path()
  private val tailSize = tailLength.toFloat()
  private val backgroundColor1 = bgStartColor
  private val backgroundColor2 = bgEndColor
  private val strokeColor = strokeColor
  private var currentBackgroundColor1 = bgStartColor
  private var currentBackgroundColor2 = bgEndColor
  private var currentStrokeColor = strokeColor

  init {
    bgPaint.style = Paint.Style.FILL
    strokePaint.style = Paint.Style.FILL

    // EVEN_ODD leaves the area inside both contours of innerPath unfilled, so only the band
    // between the outer and the inset outline is painted; outerPath is one contour, so WINDING
    // simply fills it.
    innerPath.fillType = Path.FillType.EVEN_ODD
    outerPath.fillType = Path.FillType.WINDING
  }

  override fun draw(canvas: Canvas) {
    canvas.drawPath(outerPath, bgPaint)

    // Reapplied on every draw, so the border always uses currentStrokeColor.
    strokePaint.color = currentStrokeColor
    canvas.drawPath(innerPath, strokePaint)
  }

  /**
   * Every side adds strokeWidth to clear the border, and the bottom also adds tailLength so
   * content stays above the tail, e.g. paddings 8, stroke 2 and tail 16 give 10, 10, 10 and 26.
   */
  override fun getPadding(padding: Rect): Boolean {
    padding.set(
      paddingHorizontal + strokeWidth,
      paddingVertical + strokeWidth,
      paddingHorizontal + strokeWidth,
      paddingVertical + tailLength + strokeWidth
    )
    return true
  }

  /**
   * Both vertical paddings plus the tail, e.g. 8 * 2 + 16 = 32px; stroke width is not added here.
   */
  override fun getIntrinsicHeight(): Int {
    return (paddingVertical * 2) + tailLength
  }

  override fun onBoundsChange(newBounds: Rect) {
    super.onBoundsChange(newBounds)

    bounds.set(newBounds)
    // Holds the full strokeWidth, so the inset outline sits strokeWidth pixels inside the outer
    // one.
    val halfStrokeWidth = strokeWidth.toFloat()

    val left = bounds.left.toFloat()
    val top = bounds.top.toFloat()
    val right = bounds.right.toFloat()
    val bottom = bounds.bottom.toFloat()
    val offsetX = offsetX.toFloat()
    // Bottom of the rounded body, with the tail occupying the space below it, e.g. bottom 60, tail
    // 16 and stroke 2 give 42.
    val contentBottom = bottom - tailSize - halfStrokeWidth
    val cornerPx = borderCornerRadius.toFloat()

    // Start from top left
    outerPath.reset()
    outerPath.moveTo(left, top + cornerPx)
    outerPath.arcTo(RectF(left, top, left + 2 * cornerPx, top + 2 * cornerPx), 180F, 90F) // Top left corner
    outerPath.lineTo(right - cornerPx, top) // Top straight line
    outerPath.arcTo(RectF(right - 2 * cornerPx, top, right, top + 2 * cornerPx), 270F, 90F) // Top right corner
    outerPath.lineTo(right, contentBottom - cornerPx) // Right straight line
    outerPath.arcTo(RectF(right - 2 * cornerPx, contentBottom - 2 * cornerPx, right, contentBottom), 0f, 90f) // Bottom right corner
    // START puts the tail's vertical edge at left + offsetX: with left 0, offsetX 16, stroke 2 and
    // tail 16, the outline runs to (34,42), down to the tip (16,60) and back up to (16,42).
    if (direction == Gravity.START) { // Tail gravity == START
      outerPath.lineTo(left + offsetX + halfStrokeWidth + tailLength, contentBottom) // Tail to the right
      outerPath.lineTo(left + offsetX, bottom) // Tail tip
      outerPath.lineTo(left + offsetX, contentBottom) // Tail to the left
    } else { // Tail gravity == END
      // END mirrors this from the right edge: with right 200, the tip is (184,60) and the slanted
      // edge starts at (166,42).
      val tailRightOffset = right - offsetX
      outerPath.lineTo(tailRightOffset, contentBottom) // Tail to the right
      outerPath.lineTo(tailRightOffset, bottom) // Tail tip
      outerPath.lineTo(tailRightOffset - halfStrokeWidth - tailLength, contentBottom) // Tail to the left
    }
    outerPath.lineTo(left - cornerPx, contentBottom) // Bottom straight line
    outerPath.arcTo(RectF(left, contentBottom - 2 * cornerPx, left + 2 * cornerPx, contentBottom), 90F, 90F) // Bottom left corner
    outerPath.close()

    // The gradient spans x from 0 to right in canvas coordinates, not from left, and CLAMP holds
    // the end colors beyond those points; it is rebuilt on every bounds change.
    bgPaint.shader = LinearGradient(
      0f, 0f, right, 0f,
      currentBackgroundColor1,
      currentBackgroundColor2,
      Shader.TileMode.CLAMP
    )

    innerPath.reset()
    innerPath.addPath(outerPath)
    val strokeLeft = left + halfStrokeWidth
    val strokeTop = top + halfStrokeWidth
    val strokeRight = right - halfStrokeWidth
    // Inset corners use radius cornerPx - halfStrokeWidth so they stay concentric with the outer
    // ones, and the inset tail base sits on strokeBottom.
    val strokeBottom = contentBottom - halfStrokeWidth

    innerPath.moveTo(strokeLeft, top + cornerPx)
    innerPath.lineTo(strokeLeft, top + cornerPx)
    innerPath.arcTo(RectF(strokeLeft, strokeTop, strokeLeft + 2 * (cornerPx - halfStrokeWidth), strokeTop + 2 * (cornerPx - halfStrokeWidth)), 180f, 90f) // Top left corner
    innerPath.lineTo(right - cornerPx, top + halfStrokeWidth) // Top straight line
    innerPath.arcTo(RectF(strokeRight - 2 * (cornerPx - halfStrokeWidth), strokeTop, strokeRight, strokeTop + 2 * (cornerPx - halfStrokeWidth)), 270F, 90F) // Top right corner
    innerPath.lineTo(strokeRight, contentBottom - cornerPx) // Right straight line
    innerPath.arcTo(RectF(strokeRight - 2 * (cornerPx - halfStrokeWidth), strokeBottom - 2 * (cornerPx - halfStrokeWidth), strokeRight, strokeBottom), 0f, 90f) // Bottom right corner
    if (direction == Gravity.START) {
      innerPath.lineTo(offsetX + left + halfStrokeWidth + tailLength, strokeBottom) // Tail to the right
      innerPath.lineTo(left + offsetX + halfStrokeWidth, strokeBottom + tailLength) // Tail tip
      innerPath.lineTo(left + offsetX + halfStrokeWidth, strokeBottom) // Tail to the left
    } else {
      // The inset END tail shifts left by strokeWidth, and its slanted edge spans tailLength
      // without the extra stroke offset of the outer tail.
      val tailRightOffset = right - offsetX - strokeWidth
      innerPath.lineTo(tailRightOffset, strokeBottom) // Tail to the right
      innerPath.lineTo(tailRightOffset, strokeBottom + tailLength) // Tail tip
      innerPath.lineTo(tailRightOffset - tailLength, strokeBottom) // Tail to the left
    }
    innerPath.lineTo(left - cornerPx, strokeBottom) // Bottom straight line
    innerPath.arcTo(RectF(strokeLeft, strokeBottom - 2 * (cornerPx - halfStrokeWidth), strokeLeft + 2 * (cornerPx - halfStrokeWidth), strokeBottom), 90f, 90f) // Bottom left corner
    innerPath.close()
  }

  /**
   * Alpha and color filters are ignored, so only the paints' colors and the shader decide what is
   * drawn.
   */
  override fun setAlpha(alpha: Int) { }
  override fun setColorFilter(filter: ColorFilter?) { }

  @Suppress("DEPRECATION")
  override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

  companion object {
    fun create(
      res: Resources,
      direction: Int = Gravity.START
    ): Drawable {
      val paddingHorizontal = ViewUtils.dpToPx(res, 4)
      val paddingVertical = ViewUtils.dpToPx(res, 4)
      val strokeColor = ResourcesCompat.getColor(res, ColorRes.gradientBubbleStroke, null)
      val strokeWidth = res.getDimensionPixelSize(DimenRes.bubbleStrokeWidth)
      val offsetX = ViewUtils.dpToPx(res, 8)
      val tailLength = ViewUtils.dpToPx(res, 8)
      val cornerRadius = ViewUtils.dpToPx(res, 2)
      // backgroundColor1 reads the end resource and backgroundColor2 the start resource, and they
      // are passed swapped below, so the gradient runs from gradientBubbleStart at x 0 to
      // gradientBubbleEnd at the right.
      val backgroundColor1 = ResourcesCompat.getColor(res, ColorRes.gradientBubbleEnd, null)
      val backgroundColor2 = ResourcesCompat.getColor(res, ColorRes.gradientBubbleStart, null)

      return GradientBubbleDrawable(
        paddingHorizontal,
        paddingVertical,
        strokeWidth,
        offsetX,
        tailLength,
        cornerRadius,
        direction,
        strokeColor,
        backgroundColor2,
        backgroundColor1
      )
    }
  }
}
