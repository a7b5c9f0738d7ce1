/*
 * A frame-layout cell with one centered label whose text color follows the selection state; header
 * cells use 14sp bold text. The color is reapplied both in setText and in setSelected, so the
 * label ends with the right color whichever is called last.
 */
package app.stats.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import com.netease.buff.databinding.StatCellBinding
import statsresources.ColorResources
import util.ViewUtils

class TextLabelView(isHeader: Boolean = false, context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Mirrors the selection state so that updateTextColor can read it.
     */
    private var selected: Boolean = false
    private val binding: StatCellBinding by lazy { StatCellBinding.inflate(ViewUtils.layoutInflater(this), this, true) }

    private fun updateTextColor() {
        val textColor = if (this.selected) ViewUtils.resolveColor(this, ColorResources.selectedTextColor) else ViewUtils.resolveColor(this, ColorResources.unselectedTextColor)
        this.binding.label.setTextColor(textColor)
    }

    fun setText(text: CharSequence) {
        this.binding.label.text = text
        updateTextColor()
    }

    override fun setSelected(selected: Boolean) {
        // The framework state is updated first, then the local copy is stored and the label
        // recolored.
        super.setSelected(selected)
        this.selected = selected
        updateTextColor()
    }

    init {
        // The cell fills its parent's width and wraps its height.
        setLayoutParams(FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        this.binding.label.gravity = Gravity.CENTER
        if (isHeader) {
            this.binding.label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f)
            this.binding.label.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        }
        // ViewGroups skip onDraw by default. This turns drawing back on for the cell.
        setWillNotDraw(false)
    }
}
