package viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The header row of a shop's package-deal list: the container that holds the filter bar while the
 * list is scrolled to its top. The fragment owns the view and moves the bar in and out of it.
 */
class PackageDealHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)
