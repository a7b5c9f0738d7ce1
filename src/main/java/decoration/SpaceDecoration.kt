package decoration

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Space above each row but the first, [spacing] pixels.
 */
class SpaceDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) > 0) outRect.top = spacing
    }

    companion object {
        /** 8dp between rows. */
        fun create(context: Context): SpaceDecoration = SpaceDecoration((8 * context.resources.displayMetrics.density).toInt())
    }
}
