package decoration

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/** The look of topic covers: corners rounded by 4dp through the view's outline. */
object CoverStyle {

    /** Gives [view] the rounded outline; it shows only where the view clips to its outline. */
    fun apply(view: View) {
        val radius = 4 * view.resources.displayMetrics.density
        view.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(v: View, outline: Outline) {
                outline.setRoundRect(0, 0, v.width, v.height, radius)
            }
        }
    }
}
