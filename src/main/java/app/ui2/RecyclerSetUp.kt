package app.ui2

import androidx.recyclerview.widget.RecyclerView

/** Sets a list of fixed-size pages up: its size does not follow its items, and pages are swapped without animation. */
fun RecyclerView.setUp() {
    setHasFixedSize(true)
    itemAnimator = null
}
