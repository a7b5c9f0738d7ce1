/*
 * Renders one filter tab: a text label with an optional icon, tinted by state, plus shadow
 * decoration drawn only while the tab is selected. setText, setSelectedFilters, setIcon and
 * setSelected each update their own piece of state and then call updateTint, so the text colour
 * and icon tint follow the latest state. The Paint and GradientDrawable live in the companion and
 * are shared by every instance; onDraw reuses the one gradient by resetting its bounds before each
 * of its two draws.
 */
package com.netease.buff.market.filters.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.graphics.withRotation
import androidx.core.graphics.withTranslation
import appcontext.AppContextHolder
import com.netease.buff.databinding.FilterTabItemBinding
import res.Colors
import res.Dimens
import utils.applyTint
import util.drawableOf
import extensions.getColorCompat
import utils.lazyInit
import extensions.resolveColor
import extensions.setDrawables

class FilterTabItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Created once on first use, with its colour taken from the application context rather
         * than from this view's context.
         */
        val paint: Paint by lazyInit {
            Paint().apply {
                color = AppContextHolder.get().getColorCompat(Colors.shadowMask)
            }
        }

        val gradient by lazyInit {
            GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(AppContextHolder.get().getColorCompat(Colors.shadowGradient), Color.TRANSPARENT))
        }
    }

    private var selected = false
    private var icon: Drawable? = null
    private var hasSelectedFilters = false

    /**
     * Inflating with attach set to true adds the layout as a child of this view the first time the
     * binding is touched.
     */
    private val binding by lazy {
        FilterTabItemBinding.inflate(LayoutInflater.from(context), this, true)
    }

    init {
        // FrameLayout skips onDraw by default; without this call the selected-state shadows would
        // never be painted.
        setWillNotDraw(false)
    }

    private val shadowWidth = context.resources.getDimensionPixelSize(Dimens.shadowWidth)

    @SuppressLint("RtlHardcoded")
    var shadowMaskGravity = Gravity.LEFT
        set(value) {
            // Resolves START/END into LEFT/RIGHT using the layout direction at the time of
            // setting, so onDraw only has to match LEFT and RIGHT; any other value draws no side
            // mask.
            field = Gravity.getAbsoluteGravity(value, layoutDirection)
            invalidate()
        }

    fun updateTint() {
        // Order sets priority: chosen filters win over selection, and selection wins over the
        // normal colour.
        val tint = when {
            hasSelectedFilters -> resolveColor(Colors.textHighlighted)
            selected -> resolveColor(Colors.textSelected)
            else -> resolveColor(Colors.textNormal)
        }
        binding.textView.setTextColor(tint)

        icon?.applyTint(tint)
    }

    @SuppressLint("RtlHardcoded")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!selected) {
            return
        }
        // Side mask is a full-height strip shadowWidth pixels wide along the chosen edge.
        when (shadowMaskGravity) {
            Gravity.LEFT -> {
                canvas.drawRect(0f, 0f, shadowWidth.toFloat(), height.toFloat(), paint)
            }
            Gravity.RIGHT -> {
                canvas.drawRect(width.toFloat() - shadowWidth, 0f, width.toFloat(), height.toFloat(), paint)
            }
        }
        // Shadows fading outward above the top edge and below the bottom edge
        gradient.setBounds(0, 0, width, shadowWidth / 3)
        // Translating to the right edge and rotating 180 degrees maps (x, y) to (width - x, -y),
        // so the strip lands just above the top edge with its solid end at y = 0, fading upward;
        // with shadowWidth 30 it is 10 px tall.
        canvas.withTranslation(width.toFloat(), 0.0f) {
            withRotation(180.0f) {
                gradient.draw(this)
            }
        }
        // The bottom shadow is the full shadowWidth tall, solid at the bottom edge and fading
        // downward.
        gradient.setBounds(0, 0, width, shadowWidth)
        canvas.withTranslation(0.0f, height.toFloat()) {
            gradient.draw(this)
        }
    }

    fun setIcon(icon: Int?) {
        // A null resource id clears the icon.
        this.icon = icon?.let {
            drawableOf(it)
        }
        // Tinting happens before the drawable is attached, so it shows with the current state
        // colour at once.
        updateTint()

        binding.textView.setDrawables(null, this.icon, null, null)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // Kept separately so onDraw and updateTint can read the state.
        this.selected = selected
        updateTint()
    }

    fun setSelectedFilters(display: List<String>) {
        // Text becomes the display names joined by ", "; an empty list still switches the tab to
        // the highlighted colour.
        binding.textView.text = display.joinToString(", ")
        hasSelectedFilters = true
        updateTint()
    }

    fun setText(text: CharSequence) {
        binding.textView.text = text
        // Plain text drops the highlighted state set by setSelectedFilters.
        hasSelectedFilters = false
        updateTint()
    }
}
