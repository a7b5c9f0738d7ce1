package com.netease.buff.widget.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

/**
 * A column of letters beside a list: touching or sliding over a letter tells the
 * [OnIndexBarTouchListener] which letter is under the finger, for the list to scroll to its group.
 */
class IndexBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /** Told the letter under the finger, the touch action and the finger's y in this view. */
    interface OnIndexBarTouchListener {
        fun onTouch(letter: String, action: Int, yPos: Float)
    }

    private var letters: List<String> = emptyList()
    private var listener: OnIndexBarTouchListener? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11f, resources.displayMetrics)
    }

    private val letterHeight: Float
        get() = paint.fontSpacing * 1.4f

    fun setLetters(letters: List<String>) {
        this.letters = letters
        requestLayout()
        invalidate()
    }

    fun setOnIndexBarTouchListener(listener: OnIndexBarTouchListener?) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = (paint.textSize * 2).toInt() + paddingLeft + paddingRight
        val height = (letterHeight * letters.size).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val x = width / 2f
        letters.forEachIndexed { index, letter ->
            val baseline = paddingTop + letterHeight * index + (letterHeight - paint.ascent() - paint.descent()) / 2
            canvas.drawText(letter, x, baseline, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (letters.isEmpty()) return false
        val index = ((event.y - paddingTop) / letterHeight).toInt().coerceIn(0, letters.size - 1)
        listener?.onTouch(letters[index], event.action, event.y)
        return true
    }
}
