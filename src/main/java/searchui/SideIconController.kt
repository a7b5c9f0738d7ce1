package searchui

import android.graphics.drawable.Drawable
import android.view.Gravity
import android.widget.TextView

/**
 * Drives one side icon of the search bar: [view] shows the icon and text of the selected tab of
 * [icons]. A tap on an icon with several tabs moves to the next tab; every tap reports the selected
 * tab through [Callback.onTabClick], then calls [Callback.onSideIconClicked] (screens with a one-tab
 * icon, such as a clean-up action, follow either).
 *
 * @param shrinkProgress how far the text is shrunk, in percent (0 keeps the view's text size)
 * @param gravity [Gravity.START] puts the icon before the text, otherwise after it
 * @param isCSSearchView the bar of a game-item list, whose icons keep their own colours
 */
class SideIconController(
    icons: List<Pair<Drawable, CharSequence>>,
    private val shrinkProgress: Int,
    private val gravity: Int,
    private val callback: Callback,
    private val view: TextView,
    private val isCSSearchView: Boolean
) {
    interface Callback {
        fun onTabClick(tabIndex: Int)
        fun onSideIconClicked()
    }

    private val tabs: MutableList<Pair<Drawable?, CharSequence?>> = icons.toMutableList()

    private var count: Int = 0

    /** The tab shown now. */
    var selectedIndex: Int = 0
        private set

    init {
        if (shrinkProgress > 0) {
            view.textSize = view.textSize / view.resources.displayMetrics.scaledDensity * (100 - shrinkProgress) / 100f
        }
        view.setOnClickListener {
            if (tabs.size > 1) {
                selectedIndex = (selectedIndex + 1) % tabs.size
                render()
            }
            callback.onTabClick(selectedIndex)
            callback.onSideIconClicked()
        }
        render()
    }

    /** Replaces the icon and text of the tab at [tabIndex], and selects it. */
    fun setContent(drawable: Drawable?, message: CharSequence?, tabIndex: Int) {
        if (tabIndex !in tabs.indices) {
            return
        }
        tabs[tabIndex] = drawable to message
        selectedIndex = tabIndex
        render()
    }

    /** Shows [count] after the text; 0 hides it. */
    fun setCount(count: Int) {
        this.count = count
        render()
    }

    private fun render() {
        val (drawable, text) = tabs.getOrNull(selectedIndex) ?: return
        drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        if (gravity == Gravity.START) {
            view.setCompoundDrawables(drawable, null, null, null)
        } else {
            view.setCompoundDrawables(null, null, drawable, null)
        }
        view.text = if (count > 0) "${text ?: ""}($count)" else text
    }
}
