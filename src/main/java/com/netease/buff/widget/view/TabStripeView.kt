package com.netease.buff.widget.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager

/**
 * A row of tabs laid out in the layout (its children, one a page) bound to a pager: a tap on a
 * tab turns the pager to it, the selected tab's text takes the selected colour, and a stripe
 * under the tabs follows the pager as it scrolls.
 */
class TabStripeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    private var viewPager: ViewPager? = null
    private var selectedColor = 0
    private var normalColor = 0
    private var position = 0
    private var positionOffset = 0f
    private val stripePaint = Paint()
    private val stripeHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics)

    /** Follows the bound pager; when it settles, the tab of its current page is selected. */
    val pageChangedListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            this@TabStripeView.position = position
            this@TabStripeView.positionOffset = positionOffset
            invalidate()
        }

        override fun onPageSelected(position: Int) {
            selectTab(position)
        }

        override fun onPageScrollStateChanged(state: Int) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                val pager = viewPager ?: return
                position = pager.currentItem
                positionOffset = 0f
                selectTab(position)
                invalidate()
            }
        }
    }

    init {
        setWillNotDraw(false)
    }

    /** Binds the tabs to [pager]; tab texts take [selectedColor] when selected, else [normalColor]. */
    fun setupWithPager(pager: ViewPager, selectedColor: Int, normalColor: Int) {
        viewPager?.removeOnPageChangeListener(pageChangedListener)
        viewPager = pager
        this.selectedColor = selectedColor
        this.normalColor = normalColor
        stripePaint.color = selectedColor
        pager.addOnPageChangeListener(pageChangedListener)
        for (i in 0 until childCount) {
            getChildAt(i).setOnClickListener { pager.currentItem = i }
        }
        position = pager.currentItem
        positionOffset = 0f
        selectTab(position)
    }

    private fun selectTab(selected: Int) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.isSelected = i == selected
            (child as? TextView)?.setTextColor(if (i == selected) selectedColor else normalColor)
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        val current = getChildAt(position) ?: return
        var left = current.left.toFloat()
        var right = current.right.toFloat()
        val next = getChildAt(position + 1)
        if (next != null && positionOffset > 0f) {
            left += (next.left - current.left) * positionOffset
            right += (next.right - current.right) * positionOffset
        }
        canvas.drawRect(left, height - stripeHeight, right, height.toFloat(), stripePaint)
    }
}
