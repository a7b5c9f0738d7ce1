/*
 * Wraps a FooterView as a RecyclerView holder carrying ViewHolderMarker; toString prefixes the
 * default text with FooterViewHolder.
 */
package app.paging

import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.widget.adapter.paging.FooterView
import holder.ViewHolderMarker

class FooterViewHolder(view: FooterView) : RecyclerView.ViewHolder(view), ViewHolderMarker {

    override fun toString(): String = "FooterViewHolder:" + super.toString()

}
