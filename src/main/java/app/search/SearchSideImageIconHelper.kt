/*
 * Cycles an image view through a list of drawables, each paired with text, and reports the chosen
 * index to a contract. Construction applies the initial choice, searching unless told not to, and
 * then installs a click listener. Each click moves one step forward, wrapping after the last icon,
 * then calls onSearch followed by onClear.
 */
package app.search

import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import listener.ClickListener

data class SearchSideImageIconHelper(
    val icons: List<Pair<Drawable, CharSequence>>,
    val initChoiceIndex: Int = 0,
    val iconGravity: Int = Gravity.END,
    val contract: IconContract,
    val iconView: ImageView,
    val performSearchOnInit: Boolean = true
)  {

    var currentIndex: Int = initChoiceIndex
        private set

    init {
        selectChoice(initChoiceIndex, performSearchOnInit)
        iconView.setOnClickListener(object : ClickListener() {
            override fun onViewClick(v: View) {
                val size = icons.size
                if (size == 0) return
                // With three icons and index 2, (2 + 1) % 3 gives 0.
                val next = (currentIndex + 1) % size
                selectChoice(next)
                contract.onClear()
            }
        })
    }

    fun selectChoice(index: Int, performSearch: Boolean = true) {
        // An out-of-range index leaves the current index and icon as they are and triggers no
        // search.
        val icon = icons.getOrNull(index)?.first ?: return
        currentIndex = index
        applyIcon(icon, iconGravity)
        if (performSearch) contract.onSearch(index)
    }

    fun applyIcon(icon: Drawable?, gravity: Int) {
        if (icon != null) {
            // Any gravity other than START or END sets no image.
            when (gravity) {
                Gravity.START -> iconView.setImageDrawable(icon)
                Gravity.END -> iconView.setImageDrawable(icon)
            }
        }
    }

    interface IconContract {
        fun onClear()
        fun onSearch(index: Int)
    }
}
