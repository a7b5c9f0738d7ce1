package com.netease.buff.widget.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

/**
 * The tab strip of a tabs screen: one [TabItemView] a page, in a row. A tap on a tab turns the
 * bound pager to it, and turning the pager selects its tab; the selected tab's title is shown
 * [scale] times larger, with a stripe under it while [showStripe].
 */
open class BuffTabsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /** Whether a stripe marks the selected tab. */
    var showStripe: Boolean = true
        set(value) {
            field = value
            invalidate()
        }

    /** Whether the selected tab sits on a round-rect pill, drawn behind its title. */
    var showRoundRectIndicator: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    /** The title size of the tabs, in sp. */
    var textSize: Float = 15f
        set(value) {
            field = value
            refreshLayout()
        }

    /** How much larger the selected tab's title is. */
    var scale: Float = 1f
        set(value) {
            field = value
            refreshLayout()
        }

    /** Called with the number of tabs each time they are made: a screen gives the tabs its title's row while any show. */
    var onTabsMade: ((Int) -> Unit)? = null

    private var selectedPosition = 0
    private var viewPager: ViewPager? = null
    private val stripePaint = Paint().apply { color = 0xFF1A73E8.toInt() }
    private val pillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x1F1A73E8 }
    private val stripeHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics)

    private val pageListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            selectTab(position)
        }
    }

    init {
        orientation = HORIZONTAL
        setWillNotDraw(false)
    }

    /** Makes [count] tabs; [renderTab] fills each, [getTitle] names it for accessibility. */
    fun setupTabs(count: Int, renderTab: (Int, TabItemView) -> Unit, getTitle: (Int) -> String) {
        removeAllViews()
        for (pos in 0 until count) {
            val item = TabItemView(context)
            renderTab(pos, item)
            item.contentDescription = getTitle(pos)
            item.setOnClickListener { viewPager?.currentItem = pos }
            addView(item, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        }
        refreshLayout()
        onTabsMade?.invoke(count)
    }

    /** Same as [setupTabs]. */
    fun renderTabs(count: Int, renderTab: (Int, TabItemView) -> Unit, getTitle: (Int) -> String) = setupTabs(count, renderTab, getTitle)

    /**
     * Follows [viewPager]; [syncFragmentManager] is the manager of the pager's fragments, which
     * stay attached, so nothing more needs syncing.
     */
    fun bindViewPager(viewPager: ViewPager, syncFragmentManager: FragmentManager? = null) {
        this.viewPager?.removeOnPageChangeListener(pageListener)
        this.viewPager = viewPager
        viewPager.addOnPageChangeListener(pageListener)
        selectTab(viewPager.currentItem)
    }

    /** The tab at [position]. */
    fun itemViewAt(position: Int): TabItemView = getChildAt(position) as TabItemView

    /** Marks the tab at [position] as selected. */
    fun selectTab(position: Int) {
        selectedPosition = position
        refreshLayout()
    }

    /** Applies the title size and scale, and the selection, to every tab. */
    fun refreshLayout() {
        for (i in 0 until childCount) {
            val item = getChildAt(i) as? TabItemView ?: continue
            item.isSelected = i == selectedPosition
            item.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (i == selectedPosition) textSize * scale else textSize)
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (showRoundRectIndicator) {
            getChildAt(selectedPosition)?.let {
                val radius = height / 2f
                canvas.drawRoundRect(it.left.toFloat(), 0f, it.right.toFloat(), height.toFloat(), radius, radius, pillPaint)
            }
        }
        if (!showStripe) {
            return
        }
        val selected = getChildAt(selectedPosition) ?: return
        canvas.drawRect(selected.left.toFloat(), height - stripeHeight, selected.right.toFloat(), height.toFloat(), stripePaint)
    }
}
