/*
 * Base view holder type for user show rows, pairing a RecyclerView view holder with the paging
 * binder contract for DisplayUserShowItem.
 */
package app.usershow.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.paging.PagingItemBinder
import com.netease.buff.usershow.network.model.DisplayUserShowItem

abstract class BaseUserShowViewHolder(view: View) : RecyclerView.ViewHolder(view), PagingItemBinder<DisplayUserShowItem>
