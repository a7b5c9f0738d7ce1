/*
 * Adds the user show item spacing to the left of every item except the one at adapter position 0,
 * leaving the other offsets as the base decoration sets them.
 */
package app.usershow.list

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.usershow.UserShowDimens
import extensions.dimen

class LeftSpacingDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        if (position != 0) {
            outRect.left = view.dimen(UserShowDimens.itemSpacing)
        }
    }
}
