package com.netease.buff.widget.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A one-line text view whose text, when it runs past the view's end, fades out into the fade
 * colour (the background behind the view, set by [setFadeOutTextFadeColor]) over its last
 * [fadeWidth] pixels instead of being cut hard. [setDisableFadeOutInTheEnd] turns the fade off.
 */
class FadeOutTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val fadeWidth = 16 * resources.displayMetrics.density

    private val fadePaint = Paint()

    private var fadeColor: Int = 0xFFFFFFFF.toInt()

    private var fadeDisabled = false

    init {
        maxLines = 1
        setHorizontallyScrolling(true)
    }

    fun setDisableFadeOutInTheEnd(disable: Boolean) {
        fadeDisabled = disable
        invalidate()
    }

    fun setFadeOutTextFadeColor(color: Int) {
        fadeColor = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (fadeDisabled) return
        val textEnd = paddingLeft + paint.measureText(text, 0, text.length)
        val end = (width - paddingRight).toFloat()
        // Only text that runs past the end is faded.
        if (textEnd <= end) return
        val start = end - fadeWidth
        fadePaint.shader = LinearGradient(start, 0f, end, 0f, fadeColor and 0x00FFFFFF, fadeColor, Shader.TileMode.CLAMP)
        canvas.drawRect(start + scrollX, 0f, end + scrollX, height.toFloat(), fadePaint)
    }
}
