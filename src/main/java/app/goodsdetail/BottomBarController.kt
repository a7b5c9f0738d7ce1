/*
 * Switches the goods detail bottom bar between the bar and its navigation tint, which are shown
 * one at a time. Changes that reveal the bar notify the holder through onBottomBarChanged.
 */
package app.goodsdetail

import android.content.Context
import app.ui2.ViewSlideAnimator
import extensions.hide
import androidx.core.view.isVisible
import extensions.show

class BottomBarController(private val holder: GoodsDetailViewHolder) {

    private val bottomBar = holder.binding.bottomBar.root

    private val bottomBarTint = holder.binding.bottomBarNavigationTint

    val context: Context get() = bottomBar.context

    val isBottomBarVisible
        get() = bottomBar.isVisible

    /**
     * The listener returns true, so every touch on the bar is consumed there.
     */
    fun blockTouches() {
        bottomBar.setOnTouchListener { _, _ -> true }
    }

    fun showBottomBar() {
        bottomBar.show()
        bottomBarTint.hide()
        holder.onBottomBarChanged()
    }

    /**
     * Unlike the show methods, this does not notify the holder.
     */
    fun showBottomBarTint() {
        bottomBar.hide()
        bottomBarTint.show()
    }

    fun animateInBottomBar() {
        ViewSlideAnimator.showWithSlide(bottomBar)

        bottomBarTint.hide()
        holder.onBottomBarChanged()
    }

    /**
     * The listener is cleared before cancelling, so no end or cancel callback of an earlier
     * animation runs.
     */
    fun cancelBottomBarAnimation() {
        bottomBar.animate().setListener(null).cancel()
    }
}
