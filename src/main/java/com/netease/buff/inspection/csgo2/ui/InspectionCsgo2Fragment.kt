/*
 * A list fragment that shows inspection items as a grid of AssetViews under its own search bar.
 * Each page comes from performRequest, which passes the response through processResponse. That
 * step reads each item's fields and preloads its asset before binding. Holders take views from a
 * pool sized from the expected card width and height, and all holders share one activity-result
 * launcher. When a launched gallery returns RESULT_OK, the whole adapter reloads.
 */
package com.netease.buff.inspection.csgo2.ui

import android.app.Activity
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import com.netease.buff.core.activity.list.AssetGridsHelper
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.activity.list.ListFragment.ListStyle
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.inspection.csgo2.model.InspectItem
import com.netease.buff.inspection.csgo2.network.response.InspectCs2ListResponse
import com.netease.buff.market.view.goodsList.AssetView
import com.netease.buff.databinding.InspectionSearchBarBinding
import delegates.ViewProperties
import app.paging.PagingViewHolder
import app.paging.SelectionPolicy
import app.inspect.InspectListRequest
import resources.InspectionStrings
import app.endpoints.OkResult
import util.layoutInflater
import app.ui2.ViewPool

class InspectionCsgo2Fragment : ListFragment() {

    override val hasSearchBar = true

    override val style: ListStyle = ListStyle.GRIDS

    override val titleTextResId: Int = InspectionStrings.inspectionTitle

    override val emptyTextResId: Int = InspectionStrings.inspectionEmpty

    override val endedTextResId: Int = InspectionStrings.inspectionEnded

    override val gridsMarginTop: Int = 0

    /**
     * The width is computed once and reused both for the pool limit and for each pooled view, so
     * every card is built at the same width.
     */
    private val gridCardWidth: Int by ViewProperties.fragmentLazy(this) {
        AssetView.getExpectedWidth(hostActivity)
    }

    private val viewPool: ViewPool by ViewProperties.fragmentLazy(this) {
        // The pool limit is derived from the activity and the card's expected size at this width.
        // The factory lambda creates a new AssetView whenever the pool has none to hand out.
        ViewPool.calculateLimit(hostActivity, gridCardWidth, AssetView.getExpectedHeight(hostActivity, givenWidth = gridCardWidth)).let { poolLimit ->
            ViewPool(poolLimit, "inspection") {
                AssetView(hostActivity, initExpectedWidth = gridCardWidth)
            }
        }
    }

    private val gridsHelper: AssetGridsHelper by ViewProperties.fragmentLazy(this) {
        AssetGridsHelper(hostActivity, "inspection")
    }

    override fun initSearchBar() {
        // Old children are removed first because inflate attaches to the container. Without this,
        // repeated calls would stack search bars.
        viewSearchBarContainer.removeAllViews()
        InspectionSearchBarBinding.inflate(viewSearchBarContainer.layoutInflater, viewSearchBarContainer, true)
    }

    /**
     * This is registered as a property initializer, so it runs at construction. AndroidX requires
     * registerForActivityResult to be called before the fragment is created.
     */
    private val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult ->
        onInspectResult(activityResult)
    }

    private fun onInspectResult(result: ActivityResult) {
        // Any other result code, such as a cancelled gallery, leaves the list as it is.
        if (result.resultCode == Activity.RESULT_OK) {
            refreshAdapter()
        }
    }

    /**
     * Non-OK results are returned unchanged. OK results are returned as the same object after
     * their items are walked.
     */
    private fun processResponse(result: ValidatedResult<InspectCs2ListResponse>): ValidatedResult<InspectCs2ListResponse> {
        if (result is OkResult<*>) {
            // The cast relies on the request producing an OkResult whose data is an
            // InspectCs2ListResponse.
            val data = result.data as InspectCs2ListResponse
            for (item in data.page.items) {
                // Reads item values ahead of binding
                item.assetInfo.extraInfo?.cs2InspectionThumbnailUrl
                item.goods?.tags
                item.stickerPricesSum
                AssetView.preload(item.assetInfo)
            }
        }
        return result
    }

    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<InspectCs2ListResponse> {
        return processResponse(InspectListRequest(startPage, pageSize).seed())
    }

    private fun refreshAdapter() {
        // This reloads the adapter rather than a single item, so every page is fetched again.
        adapter.reload()
    }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): PagingViewHolder<InspectItem> {
        // The pooled view is cast to AssetView, which matches the pool's factory. The holder type
        // is the same for every viewType.
        return InspectItemViewHolder(resultLauncher, viewPool.obtainView() as AssetView, gridsHelper)
    }

    companion object {
        /**
         * Factory function
         */
        fun create(): InspectionCsgo2Fragment {
            return InspectionCsgo2Fragment()
        }
    }
}
