package renderers

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import androidx.core.content.ContextCompat
import com.netease.buff.R
import review.ReviewStatePromptType

/**
 * Draws the review state of a weapon case (a short label on a rounded background) at the top right
 * of an asset view's head line, in place of the cooldown. A state with a prompt type is drawn in
 * the highlight colour.
 */
class WeaponCaseReviewStateRenderer(view: View) {

    private val density = view.resources.displayMetrics.density
    private val normalColor = ContextCompat.getColor(view.context, R.color.text_secondary)
    private val promptColor = ContextCompat.getColor(view.context, R.color.highlight)

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 10 * density }
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = density
    }

    private val paddingH = 4 * density
    private val paddingV = 1 * density
    private val marginRight = 4 * density
    private val marginTop = 2 * density
    private val corner = 2 * density
    private val rect = RectF()

    private var text: String = ""
    private var promptType: ReviewStatePromptType? = null
    private var viewWidth: Int = 0

    fun setText(text: String?) {
        this.text = text ?: ""
    }

    fun setPromptType(promptType: ReviewStatePromptType?) {
        this.promptType = promptType
    }

    fun isVisible(): Boolean = text.isNotBlank()

    /** The width the label takes, with paddings and the right margin. */
    val width: Int
        get() = if (!isVisible()) 0 else (textPaint.measureText(text) + paddingH * 2 + marginRight).toInt()

    /** The width of the area this draws into. */
    fun setWidth(width: Int) {
        viewWidth = width
    }

    fun draw(canvas: Canvas) {
        if (!isVisible() || viewWidth <= 0) return
        val color = if (promptType != null) promptColor else normalColor
        textPaint.color = color
        borderPaint.color = color
        val metrics = textPaint.fontMetrics
        val right = viewWidth - marginRight
        val left = right - textPaint.measureText(text) - paddingH * 2
        rect.set(left, marginTop, right, marginTop + (metrics.descent - metrics.ascent) + paddingV * 2)
        canvas.drawRoundRect(rect, corner, corner, borderPaint)
        canvas.drawText(text, left + paddingH, rect.top + paddingV - metrics.ascent, textPaint)
    }
}
