/*
 * Draws a rounded box with a text label, centred above the highlighted point. The chart library
 * calls refreshContent with the entry, which builds the label through createLabel and measures it.
 * draw sizes the box from those stored bounds, so it relies on refreshContent having run first.
 * One shared paint is re-styled on each draw: stroke for the border, then fill for the background
 * and the text.
 */
package chart

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextPaint
import com.github.mikephil.charting.components.IMarker
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import app.resources.ColorRes
import app.resources.DimenRes
import util.getColorInt

abstract class ChartMarkerView(res: Resources) : IMarker {

  abstract fun createLabel(e: Entry): String

  /**
   * Always zero and returned by both offset methods, so all positioning happens in draw.
   */
  private val markerOffset: MPPointF = MPPointF(0f, 0f)

  // 悬浮框文字
  private var text: String = ""

  private val borderColor = res.getColorInt(ColorRes.markerBorder)

  /**
   * Takes the RGB of the border colour and forces alpha to 0xc0; for example, a border of
   * 0xFF336699 gives 0xC0336699.
   */
  private val backgroundColor = 0xc0000000u.toInt() or (res.getColorInt(ColorRes.markerBorder) and 0xffffff)

  private val textColor = res.getColorInt(ColorRes.markerText)

  // 悬浮框画笔
  private val textPaint by lazy {
    TextPaint(TextPaint.ANTI_ALIAS_FLAG).apply {
      color = backgroundColor
      style = Paint.Style.FILL
      strokeWidth = res.getDimensionPixelSize(DimenRes.markerStroke).toFloat()
      textSize = res.getDimensionPixelSize(DimenRes.markerTextSize).toFloat()
    }
  }

  // 悬浮框水平内边距
  private val paddingX = res.getDimensionPixelSize(DimenRes.markerSpacing) * 3 / 8

  // 悬浮框垂直内边距
  private val paddingY = res.getDimensionPixelSize(DimenRes.markerSpacing) / 4

  // 悬浮框与数据点的间距
  private val margin = res.getDimensionPixelSize(DimenRes.markerSpacing)

  // 文字边界
  private val textBounds = Rect()

  // 框边界
  private val boxBounds = RectF()

  override fun getOffset(): MPPointF {
    return markerOffset
  }

  override fun getOffsetForDrawingAtPoint(posX: Float, posY: Float): MPPointF {
    return markerOffset
  }

  override fun refreshContent(e: Entry, highlight: Highlight?) {
    val text = createLabel(e)
    textPaint.getTextBounds(text, 0, text.length, textBounds)
    this.text = text
  }

  override fun draw(canvas: Canvas, posX: Float, posY: Float) {
    val w = textBounds.width()
    val h = textBounds.height()
    val halfWidth = (w / 2).toFloat()

    val l = posX - halfWidth - paddingX
    // The box spans the text height plus paddingY above and below, and ends margin above posY; for
    // example, posY 200, h 20, paddingY 4 and margin 16 give top 156 and bottom 184.
    val t = posY - h - paddingY * 2 - margin // - 行高 - 预留margin
    val r = posX + halfWidth + paddingX
    val b = posY - margin

    boxBounds.set(l, t, r, b)

    // 画边框
    textPaint.style = Paint.Style.STROKE
    textPaint.color = borderColor
    canvas.drawRoundRect(boxBounds, boxBounds.height() / 16f, boxBounds.height() / 16f, textPaint)

    // 画背景
    textPaint.style = Paint.Style.FILL
    textPaint.color = backgroundColor
    // The fill is drawn after the stroke, so it covers the inner half of the border line; the
    // corner radius is height/16, which is 1.75 for a 28px box.
    canvas.drawRoundRect(boxBounds, boxBounds.height() / 16f, boxBounds.height() / 16f, textPaint)

    // 文字
    textPaint.color = textColor

    // The x below is posX - (left + right) / 2, which centres the
    // glyphs on posX.
    val textWidth = textBounds.left * (-1) + textBounds.right

    // This baseline puts the bottom of the glyphs paddingY above the bottom of the box.
    canvas.drawText(text, posX - textBounds.right + textWidth / 2, posY - margin - paddingY - textBounds.bottom, textPaint)
  }
}
