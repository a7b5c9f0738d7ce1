/*
 * Draws a single bottom-bar tab holding an icon and a label, with its initial title and icon read
 * from styled attributes at construction. setIcons stores a selected and an unselected drawable
 * plus the resource id of the selected text color, and setSelected then swaps the icon, recolors
 * the label and animates the scale around the view's center. setIcons must run before the first
 * setSelected, or the icon is replaced with a null drawable. When the view has no size yet, the
 * scale animation waits for the next pre-draw pass.
 */
package com.netease.buff.entry

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.netease.buff.databinding.BottomNavigationItemBinding
import utils.applyTint
import util.getColor
import util.getDrawable
import com.netease.buff.R

class BottomNavigationItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Although lazy, init reads it, so the layout is inflated into this frame during construction.
     */
    val binding by lazy {
        BottomNavigationItemBinding.inflate(LayoutInflater.from(context), this)
    }

    private var selectedIcon: Drawable? = null

    private var unselectedIcon: Drawable? = null

    /**
     * Holds a color resource id, not a color value; setSelected resolves it through getColor.
     */
    private var selectedColor: Int = R.color.colorTabSelected

    init {
        // Attributes are read with defStyleAttr and recycled right after the two values are taken,
        // before they are used.
        val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.BottomNavigationItemStyleable, defStyleAttr, 0)
        val text = attributes.getString(R.styleable.BottomNavigationItemStyleable_title)
        val icon = attributes.getDrawable(R.styleable.BottomNavigationItemStyleable_icon)
        attributes.recycle()

        binding.label.text = text
        binding.icon.setImageDrawable(icon)
        // Starts without a color filter so the attribute icon shows in its own colors until
        // setIcons supplies themed drawables.
        binding.icon.clearColorFilter()
        binding.label.setTextColor(getColor(R.color.colorTabUnselected))
        foreground = getDrawable(R.drawable.tab_foreground)
    }

    override fun setSelected(selected: Boolean) {
        val color = getColor(if (selected) selectedColor else R.color.colorTabUnselected)
        // Unselected tabs shrink to 95 percent, so a 200 px wide tab draws about 190 px wide,
        // centered.
        val scale = if (selected) 1F else 0.95F

        if (selected) {
            binding.icon.setImageDrawable(selectedIcon)
        } else {
            binding.icon.setImageDrawable(unselectedIcon)
        }

        binding.label.setTextColor(color)
        if (width == 0 || height == 0) {
            // 对于刚纳入View Tree的View无法直接获取测量尺寸，需要等到下一次有效布局时再计算。
            val observer = viewTreeObserver
            observer.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    if (observer.isAlive) {
                        // The listener removes itself on its first call; if the captured observer
                        // is no longer alive, it is removed from the view's current observer
                        // instead.
                        observer.removeOnPreDrawListener(this)
                    } else {
                        viewTreeObserver.removeOnPreDrawListener(this)
                    }
                    // Centering the pivot makes the shrink even on all sides rather than toward
                    // the top left corner.
                    pivotX = width / 2F
                    pivotY = height / 2F
                    animate().setListener(null).scaleX(scale).scaleY(scale).setDuration(200).setInterpolator(FastOutSlowInInterpolator()).start()
                    // Returning false cancels this frame's drawing, and the next frame draws with
                    // the animation already running.
                    return false
                }
            })
        } else {
            pivotX = width / 2F
            pivotY = height / 2F
            animate().setListener(null).scaleX(scale).scaleY(scale).setDuration(200).setInterpolator(FastOutSlowInInterpolator()).start()
        }
        // Called last so the view's selected drawable state, and with it the foreground, changes
        // after the icon and color are swapped.
        super.setSelected(selected)
    }

    /**
     * selected and unselected are drawable resource ids; the two nullable values are color
     * resource ids. A null text color falls back to the default selected color, and a null tint
     * leaves the unselected drawable untinted. The new icons appear only on the next setSelected
     * call.
     */
    fun setIcons(selected: Int, unselected: Int, tabUnselectedTint: Int?, tabSelectedTextColor: Int?) {
        this.selectedColor = tabSelectedTextColor ?: R.color.colorTabSelected
        selectedIcon = getDrawable(selected)
        val unselectedDrawable = getDrawable(unselected)
        if (tabUnselectedTint != null) {
            unselectedDrawable.applyTint(getColor(tabUnselectedTint))
        }
        unselectedIcon = unselectedDrawable
    }
}
