/*
 * Keeps one lazily created FloatingView for the process and shows or hides it. show prepares the
 * view, lets the caller bind content, and only then shows it if it was not already visible.
 * showWithClick runs that same path and then sets the item click handler.
 */
package app.floating

import android.view.View

object FloatingViewManager2 {
    private val viewLazy: Lazy<FloatingView> = lazy(FloatingViewFactory)

    val view: FloatingView by viewLazy

    fun hide() {
        this.view.dismiss()
    }

    fun show(bindViewInvoke: (FloatingView) -> Unit) {
        this.view.prepare()
        val wasShowing = this.view.isShowing()
        bindViewInvoke(this.view)
        // Only shown here if it was not already showing before binding.
        if (!wasShowing) {
            this.view.show()
        }
    }

    fun showWithClick(onItemClick: (View) -> Unit, bindViewInvoke: (FloatingView) -> Unit) {
        show(bindViewInvoke)
        view.setOnItemClick(onItemClick)
    }
}
