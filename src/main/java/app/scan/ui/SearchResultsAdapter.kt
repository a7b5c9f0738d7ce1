/*
 * Shows a fixed list of search result items in a RecyclerView, where each item's own viewType
 * decides which holder draws it. onCreateViewHolder maps the type codes 0 to 4 to holders: asset
 * and goods rows take pooled AssetView instances, and title, empty and text rows inflate view
 * bindings. onBindViewHolder passes the item at that position to the holder's bind. The item and
 * asset click callbacks go into the holders when they are created.
 */
package app.scan.ui

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.scan.model.ListItem

import com.netease.buff.databinding.EmptyBinding as SearchResultEmptyBinding
import com.netease.buff.databinding.TextBinding as SearchResultTextBinding
import com.netease.buff.databinding.TitleBinding as SearchResultTitleBinding

import app.search.results.AssetViewHolder
import app.search.results.EmptyViewHolder
import app.search.results.GoodsViewHolder
import app.search.results.SearchResultViewHolder
import app.search.results.TextViewHolder
import app.search.results.TitleViewHolder

import app.ui2.ViewPool

import util.layoutInflater

import com.netease.buff.market.view.goodsList.AssetView

internal class SearchResultsAdapter(
    private val items: List<ListItem>,
    private val viewPool: ViewPool,
    private val onSteamAssetResultItemClick: (ListItem.SteamAssetItem) -> Unit,
    private val onGoodsResultItemClick: (ListItem.GoodsItem) -> Unit
) : RecyclerView.Adapter<SearchResultViewHolder>() {

    override fun onBindViewHolder(holder: SearchResultViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /**
     * Any code outside 0 to 4 throws. For example, a ListItem reporting viewType 5 fails here, not
     * at bind time.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchResultViewHolder {
        return when (viewType) {
            0 -> {
                // Takes a view from the shared viewPool instead of inflating one. The cast fails
                // unless the pool hands out AssetView instances.
                val steamAssetView = viewPool.acquire() as AssetView
                GoodsViewHolder(steamAssetView, onSteamAssetResultItemClick)
            }
            1 -> {
                val goodsView = viewPool.acquire() as AssetView
                AssetViewHolder(goodsView, onGoodsResultItemClick)
            }
            // Passes false for attachToParent because RecyclerView adds the holder's view to the
            // parent itself.
            2 -> TitleViewHolder(SearchResultTitleBinding.inflate(parent.layoutInflater(), parent, false))
            3 -> EmptyViewHolder(SearchResultEmptyBinding.inflate(parent.layoutInflater(), parent, false))
            4 -> TextViewHolder(SearchResultTextBinding.inflate(parent.layoutInflater(), parent, false))
            else -> throw IllegalStateException("unknown viewType: $viewType")
        }
    }

    /**
     * Every ListItem carries its own viewType code, which must be one that onCreateViewHolder
     * handles.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].viewType
    }

    override fun getItemCount(): Int {
        return items.size
    }

    companion object
}
