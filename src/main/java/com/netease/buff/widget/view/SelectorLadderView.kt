/*
 * Draws a background shape with a soft shadow behind a counter and a horizontal item gallery. The
 * shape's top edge has a raised section at the right end, and that section's width is sized to fit
 * the counter label. onLayout records the view and counter sizes. onDraw fills the path built from
 * those sizes with the background colour and shadow, and the children are drawn on top afterwards.
 * The constructor gives the gallery a horizontal linear layout manager and a spacing decoration,
 * and setOnCounterClickListener routes clicks to the counter.
 */
package com.netease.buff.widget.view

import com.netease.buff.databinding.SelectorLadderBinding
import app.resources.ColorRes
import app.resources.DimenRes
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import appcontext.AppContextHolder
import android.os.Build
import util.ViewUtils

open class SelectorLadderView : ConstraintLayout {

    val binding by lazy { SelectorLadderBinding.inflate(LayoutInflater.from(context), this, true) }

    val galleryLayoutManager = RecyclerView.HORIZONTAL.let {
        LinearLayoutManager(context, it, false)
    }

    var galleryClickListener: OnClickListener? = null

    private val sampleText = " 10/10"

    /**
     * Width of the raised section: the measured width of the sample label, plus the counter's
     * start and end padding, plus the 16dp margin. This makes it wide enough for a label as long
     * as " 10/10".
     */
    private val intervalWidth by lazy { measureLabelWidth(paint) }

    /**
     * Built once on first draw, from the sizes onLayout recorded. Traced with width 1080 and
     * intervalWidth 200: the top edge runs at lineTop to x=880, slants up to shadowRadius at x=920
     * (1080 − 0.8×200), and runs flat to 1080. The path then goes down the right edge, along the
     * bottom and closes back up the left. Starting the raised part at shadowRadius rather than 0
     * leaves room for the shadow above it.
     */
    private val linePath by lazy { viewWidth.let { width -> Path().apply { moveTo(0F, lineTop); lineTo(width - intervalWidth, lineTop); lineTo(width - (stepRatio * intervalWidth), shadowRadius); lineTo(width, shadowRadius); lineTo(width, viewHeight); lineTo(0F, viewHeight); close() } } }

    private val stepRatio = 0.8F

    private val shadowRadius = ViewUtils.dpToPxFloat(resources, 4F)

    private var recyclerHeight = 0F

    private val lineGap = ViewUtils.dpToPxFloat(resources, 6F)

    private var lineTop = 0F

    private var viewHeight = 0F

    private var viewWidth = 0F

    private val shadowColor by lazy { ViewUtils.getColor(this, ColorRes.shadow) }

    private val bgColor by lazy { ViewUtils.getColor(this, ColorRes.background) }

    private val paint by lazy {
        Paint().apply {
            isAntiAlias = true
            textSize = this@SelectorLadderView.resources.getDimension(DimenRes.textSize)
            // A thin stroke with round joins, drawn over the filled path, softens the path's
            // corners.
            strokeWidth = shadowRadius / 8
            style = Paint.Style.FILL_AND_STROKE
            strokeJoin = Paint.Join.ROUND
        }
    }

    private val marginWidth by lazy {
        ViewUtils.dpToPx(resources, 16)
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        binding.gallery.apply {
            layoutManager = galleryLayoutManager
            addItemDecoration(SpacingItemDecoration())
        }
        // ViewGroups skip onDraw by default, so without this the background path would never be
        // drawn.
        setWillNotDraw(false)
    }

    private fun measureLabelWidth(paint: Paint) = (paint.measureText(sampleText).toInt() + binding.counter.paddingStart + binding.counter.paddingEnd) + marginWidth

    override fun onDraw(canvas: Canvas) {
        // Shadow layers are drawn in software where hardware rendering does not support them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            setLayerType(LAYER_TYPE_SOFTWARE, paint)
        }
        paint.color = bgColor
        paint.setShadowLayer(shadowRadius, 0f, 0f, shadowColor)
        // Drawn before the children, which the layout draws after onDraw returns, so the shape
        // stays beneath them.
        canvas.drawPath(linePath, paint)
        super.onDraw(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        viewWidth = width.toFloat()
        viewHeight = height.toFloat()
        // The lower top edge starts 6dp below the counter's height, leaving that strip free for
        // the counter.
        lineTop = lineGap + binding.counter.height
        recyclerHeight = binding.gallery.height.toFloat()
    }

    /**
     * The listener is kept in galleryClickListener as well as being set on the counter view.
     */
    fun setOnCounterClickListener(onClickListener: OnClickListener) {
        galleryClickListener = onClickListener
        binding.counter.setOnClickListener(onClickListener)
    }

    /**
     * Gives each gallery item 12dp on the left, 10dp on top and 8dp at the bottom. Only the last
     * item also gets 12dp on the right, so the row ends with the same margin it starts with. The
     * sizes come from application-wide resources, so no view context is needed to build it.
     */
    class SpacingItemDecoration : RecyclerView.ItemDecoration() {

        private val left: Int
        private val right: Int
        private val top: Int
        private val bottom: Int

        init {
            val resources = AppContextHolder.get().resources
            left = ViewUtils.dpToPx(resources, 12)
            right = left
            top = ViewUtils.dpToPx(resources, 10)
            bottom = ViewUtils.dpToPx(resources, 8)
        }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // With no adapter attached, the item keeps the zero offsets RecyclerView passes in.
            val adapter = parent.adapter ?: return
            val itemPosition = parent.getChildAdapterPosition(view)
            // A view with no adapter position (-1) counts as last only when the adapter is empty.
            if (itemPosition != adapter.itemCount - 1) {
                outRect.set(left, top, 0, bottom)
            } else {
                outRect.set(left, top, right, bottom)
            }
        }
    }
}
