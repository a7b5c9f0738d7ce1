package app.paging

import com.netease.buff.widget.adapter.paging.Extras

/**
 * Transferred paging state after data reloaded/appended.
 */
data class TransferState<ITEM>(
        val items: List<ITEM>,
        val extras: List<Extras>,
        val existingItems: List<String>,
        val page: Int,
        val listEnded: Boolean,
        val pageInfo: PageInfo?,
        val searchText: String,
        val searchFilters: Map<String, String>,
        val zoneStyle: String? = null,
        val goods: String? = null)
