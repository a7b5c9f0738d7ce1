/*
 * Draws a rectangular bubble whose triangular tail points up from the top edge, offsetX from the
 * left. onBoundsChange builds fillPath, the whole outline. It also builds strokePath, the same
 * outline plus an inset copy filled EVEN_ODD, so only the border band remains. draw fills fillPath
 * and then strokePath with one paint, switching its color between the two. setColors replaces both
 * colors, and each setter invalidates the drawable so it redraws.
 */
package app.drawable2

import android.content.res.Resources
import androidx.core.content.res.ResourcesCompat
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import app.resources.ColorRes
import app.resources.DimenRes
import app.util.PaintFactory
import util.ViewUtils

class SpeechBubbleDrawable(
  private val paddingHorizontal: Int,
  private val paddingVertical: Int,
  strokeColor: Int,
  private val strokeWidth: Int,
  private val offsetX: Int,
  private val tailLength: Int,
  @ColorInt bgColor: Int
) : Drawable() {
  private val paint = PaintFactory.createPaint(this, bgColor, true)
  private val bounds = Rect()
  private val strokePath = Path()
  private val fillPath = Path()
  private val tailSize = tailLength.toFloat()

  private val defaultFillColor = bgColor
  private val defaultStrokeColor = strokeColor

  private var fillColor = bgColor
    set(value) {
      field = value
      invalidateSelf()
    }
  private var strokeColor = strokeColor
    set(value) {
      field = value
      invalidateSelf()
    }

  init {
    paint.style = Paint.Style.FILL

    strokePath.fillType = Path.FillType.EVEN_ODD
    fillPath.fillType = Path.FillType.WINDING
  }

  /**
   * A null color restores both defaults and ignores bg. A color with bg uses bg as the fill. A
   * color alone becomes the stroke and, with its alpha replaced by 0x14, the fill, e.g. 0xFF2196F3
   * gives fill 0x142196F3.
   */
  fun setColors(@ColorInt color: Int?, @ColorInt bg: Int? = null) {
    val newStrokeColor = color ?: defaultStrokeColor
    val newFillColor = when {
      color != null && bg != null -> {
        bg
      }
      color != null -> {
        0x14000000 or color.and(0x00FFFFFF)
      }
      else -> {
        defaultFillColor
      }
    }

    this.strokeColor = newStrokeColor
    this.fillColor = newFillColor
  }

  override fun draw(canvas: Canvas) {
    paint.color = fillColor
    canvas.drawPath(fillPath, paint)

    paint.color = strokeColor
    canvas.drawPath(strokePath, paint)
  }

  /**
   * Top padding adds tailLength so content starts below the tail, the reverse of
   * GradientBubbleDrawable's bottom padding.
   */
  override fun getPadding(padding: Rect): Boolean {
    padding.set(
      paddingHorizontal + strokeWidth,
      paddingVertical + tailLength + strokeWidth,
      paddingHorizontal + strokeWidth,
      paddingVertical + strokeWidth
    )
    return true
  }

  override fun getIntrinsicHeight(): Int {
    return (paddingVertical * 2) + tailLength
  }

  override fun onBoundsChange(newBounds: Rect) {
    super.onBoundsChange(newBounds)

    bounds.set(newBounds)
    val halfStrokeWidth = strokeWidth.toFloat()
    // The stroke width times the square root of 2, rounded, e.g. 2px gives 3; it shifts the
    // slanted tail edges horizontally.
    val diagonalStrokeWidth = (halfStrokeWidth * 1.4142135f + .5f).toInt()

    val left = bounds.left.toFloat()
    val top = bounds.top.toFloat()
    val right = bounds.right.toFloat()
    val bottom = bounds.bottom.toFloat()
    val offsetX = offsetX.toFloat()
    // Top of the rectangular body below the tail, e.g. top 0, tail 8 and stroke 2 give 10; with
    // offsetX 16 and a shift of 3, tailX2 is 19.
    val tailOffsetY = top + tailSize + halfStrokeWidth
    val tailX1 = left + offsetX
    val tailOffsetX = diagonalStrokeWidth.toFloat()
    val tailSizeOffsetX = tailSize + tailOffsetX
    val tailX2 = tailX1 + tailOffsetX

    fillPath.reset()
    fillPath.moveTo(left, tailOffsetY)
    fillPath.lineTo(left, bottom)
    fillPath.lineTo(right, bottom)
    fillPath.lineTo(right, tailOffsetY)
    // With those numbers, the tail base runs from x 16 to 11 * 2 + 16 = 38, and the apex sits at
    // (27, top), centred on the base.
    fillPath.lineTo(tailSizeOffsetX * 2f + tailX1, tailOffsetY) // Right point
    fillPath.lineTo(tailSize + tailX2, top) // Top point
    fillPath.lineTo(tailX1, tailOffsetY) // Left point
    fillPath.close()

    val strokeLeft = left + halfStrokeWidth
    val strokeTop = tailOffsetY + halfStrokeWidth
    val strokeRight = right - halfStrokeWidth
    val strokeBottom = bottom - halfStrokeWidth

    strokePath.reset()
    strokePath.addPath(fillPath)
    strokePath.moveTo(strokeLeft, strokeTop)
    strokePath.lineTo(strokeLeft, strokeBottom)
    strokePath.lineTo(strokeRight, strokeBottom)
    strokePath.lineTo(strokeRight, strokeTop)
    // The inset tail base runs from 17 to 37 at y 12 with its apex at (27, 3), so it stays centred
    // on 27 inside the outer tail.
    strokePath.lineTo(tailSize * 2.0f + tailX2 + halfStrokeWidth, strokeTop) // Right point
    strokePath.lineTo(tailSize + tailX2, top + tailOffsetX) // Top point
    strokePath.lineTo(tailX2 - halfStrokeWidth, strokeTop) // Left point
    strokePath.close()
  }

  /**
   * Alpha is ignored, while a color filter affects both fill and stroke because they share one
   * paint.
   */
  override fun setAlpha(alpha: Int) { }
  override fun setColorFilter(filter: ColorFilter?) {
    paint.colorFilter = filter
  }

  @Suppress("DEPRECATION")
  override fun getOpacity(): Int {
    return PixelFormat.TRANSLUCENT
  }

  companion object {
    fun create(
      res: Resources
    ): Drawable {
      return SpeechBubbleDrawable(
        ViewUtils.dpToPx(res, 10), ViewUtils.dpToPx(res, 10),
        ResourcesCompat.getColor(res, ColorRes.bubbleStroke, null),
        res.getDimensionPixelSize(DimenRes.bubbleStrokeWidth),
        ViewUtils.dpToPx(res, 8),
        ViewUtils.dpToPx(res, 4),
        ResourcesCompat.getColor(res, ColorRes.bubbleBackground, null),
      )
    }
  }
}
