/*
 * Lists a game's columns in pages of 20. Each request returns a column list response, and
 * parseResponse hands the list base class the items and the page total. Each row's view holder
 * shows a column's title and cover and opens that column's detail screen on tap.
 */
package com.netease.buff.news.ui.activity.column

import android.content.Intent
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.endpoints.OkResult
import app.paging.PagingViewHolder
import app.paging.SelectionPolicy
import com.netease.buff.R
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.databinding.ColumnThemeHeaderBinding
import com.netease.buff.news.network.response.ColumnThemeDetailResponse
import com.netease.buff.news.network.response.ColumnThemeListResponse
import extensions.inflater
import extensions.loadImage
import extensions.setOnClick
import news.request.ColumnThemeListRequest

/**
 * The columns of the current game, one row each (cover and title); a tap opens the column's
 * articles in [ColumnThemeDetailActivity]. The discovery tab's column channel.
 */
class ColumnThemeListFragment : ListFragment() {

    override val titleTextResId: Int = R.string.discovery_channel_column
    override val emptyTextResId: Int = R.string.discovery_column_list_empty
    override val endedTextResId: Int = R.string.discovery_column_list_ended
    override val hasToolbar: Boolean = false
    override val inPager: Boolean = true
    override val basePageSize: Int = 20
    override val monitorGameSwitch: Boolean = true

    /**
     * startPage and pageSize go to the request unchanged; force is not passed on.
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean) =
        ColumnThemeListRequest(startPage, pageSize).execute()

    /**
     * Returns the page's items paired with its total page count; the cast expects the result of
     * the column list request made in performRequest.
     */
    override fun parseResponse(result: OkResult<*>): Pair<*, *> {
        val page = (result.data as ColumnThemeListResponse).data
        return page.items to page.totalPage
    }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): RecyclerView.ViewHolder =
        ColumnViewHolder(ColumnThemeHeaderBinding.inflate(parent.inflater, parent, false))

    private class ColumnViewHolder(private val binding: ColumnThemeHeaderBinding) : PagingViewHolder<ColumnThemeDetailResponse.Theme>(binding.root) {
        override fun bind(dataPosition: Int, item: ColumnThemeDetailResponse.Theme) {
            binding.title.text = item.title
            // The cover is loaded only when one is set; a null cover leaves the image view
            // untouched.
            item.cover?.let { binding.detailCover.loadImage(it) }
            binding.root.setOnClick {
                val context = binding.root.context
                // currentGame is read inside the click, so the game extra is the game current at
                // tap time, not at bind time.
                context.startActivity(
                    Intent().setClassName(context, ColumnThemeDetailActivity::class.java.name)
                        .putExtra("id", item.id).putExtra("game", PersistentConfig.currentGame)
                )
            }
        }
    }
}
