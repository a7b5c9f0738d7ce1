package decoration

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps the last row of a list clear of the system navigation bar: the last item gets the bar's
 * height as its bottom offset.
 */
class InsetItemDecoration private constructor() : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION || position != state.itemCount - 1) return
        val insets = ViewCompat.getRootWindowInsets(parent) ?: return
        outRect.bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
    }

    companion object {
        /** The decoration for a list shown in [context]. */
        @Suppress("UNUSED_PARAMETER")
        fun create(context: Context): InsetItemDecoration = InsetItemDecoration()
    }
}
