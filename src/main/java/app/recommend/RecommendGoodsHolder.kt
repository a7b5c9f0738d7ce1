/*
 * A plain view holder that joins the paging lifecycle but ignores reload calls.
 */
package app.recommend

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.paging.PagingLifecycle

class RecommendGoodsHolder(view: View) : RecyclerView.ViewHolder(view), PagingLifecycle {

    override fun onReload2() {
        // no op
    }
}
