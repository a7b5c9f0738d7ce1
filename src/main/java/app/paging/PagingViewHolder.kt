/*
 * Base RecyclerView holder whose subclasses bind ITEM data through PagingItemBinder's default
 * methods.
 */
package app.paging

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class PagingViewHolder<ITEM>(view: View) : RecyclerView.ViewHolder(view), PagingItemBinder<ITEM>
