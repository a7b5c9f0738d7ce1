package extensions

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.netease.buff.R

/** Keeps this view's content above the navigation bar: its bottom padding grows by the bar's height. */
fun View.fitNavigationBar() {
    val basePadding = paddingBottom
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        val bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, basePadding + bottom)
        insets
    }
    ViewCompat.requestApplyInsets(this)
}

/** Gives the pull-to-refresh spinner the app's accent colour. */
fun SwipeRefreshLayout.configure() {
    setColorSchemeResources(R.color.accent)
}

/** Turns pull-to-refresh off. */
fun SwipeRefreshLayout.disableRefresh() {
    isEnabled = false
}

/** Same as [fitNavigationBar], under the name the selection bars call it by. */
fun View.updateNavigationBarInsets() = fitNavigationBar()
