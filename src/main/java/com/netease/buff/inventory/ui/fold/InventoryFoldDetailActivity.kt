/*
 * Shows the items of one folded inventory group. Its arguments travel as a Serializable Intent
 * extra, while the parent page's selected inventories are passed through a static companion field.
 * launch builds the argument object and starts the screen with an optional request code. onCreate
 * reads both inputs: if no inventories were handed over, the screen finishes at once; otherwise
 * the view model receives them and the detail fragment is shown. On back press the fragment builds
 * a result that is written as JSON under "data", which the caller reads back with parseResultArgs.
 */
package com.netease.buff.inventory.ui.fold

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import app.listing.router.InventoryRouter
import com.netease.buff.core.BaseFragment
import com.netease.buff.core.BuffActivity
import com.netease.buff.market.model.Inventory
import com.netease.buff.market.network.request.ListingPreviewRequestAssetInfo
import com.netease.ps.sparrow.activity.ActivityLaunchable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import supplyfilter.SupplyFilters
import java.io.Serializable
import ui.dialog.FormEncoder as JsonHelper

class InventoryFoldDetailActivity : BuffActivity() {

    companion object {


        /**
         * Launch arguments carried in the Intent. Included asset infos are stored as JSON strings,
         * one per item, so the whole object stays Serializable. When not given, filters default to
         * an empty map, pageType to STEAM_INVENTORY and onlyAutoAccept to false.
         */
        @JsonClass(generateAdapter = true)
        data class InventoryFoldItemDetailArgs constructor(
            @Json(name = "foldUniqueId") val foldUniqueId: String,
            @Json(name = "displayName") val displayName: String,
            @Json(name = "excludeItemIds") val excludeItemIds: List<String>?,
            @Json(name = "includeItemsJson") val includeItemsJson: List<String>?,
            @Json(name = "selected") val selected: Boolean,
            @Json(name = "selectedCount") val selectedCount: Int,
            @Json(name = "totalSelectableCount") val totalSelectableCount: Int,
            @Json(name = "filters") val filters: Map<String, String> = mapOf(),
            @Json(name = "searchText") val searchText: String,
            @Json(name = "pageType") val pageType: InventoryRouter.PageType = InventoryRouter.PageType.STEAM_INVENTORY,
            @Json(name = "only_auto_accept") val onlyAutoAccept: Boolean = false,
            @Json(name = "steamId") val steamId: String?
        ) : Serializable {
            /**
             * Decodes every string again on each read, so repeated access repeats the parsing. A
             * string that decodes to null fails at the !! instead of being skipped. The result is
             * null when includeItemsJson is null.
             */
            val includeItems: List<ListingPreviewRequestAssetInfo>?
                get() = includeItemsJson?.map {
                    JsonHelper.fromJson(it, ListingPreviewRequestAssetInfo::class.java, false, false)!!
                }
        }

        /**
         * Result sent back to the caller, holding selection state and excluded or included asset
         * ids. Included asset infos are again kept as JSON strings, decoded by
         * foldIncludeListingPreviewRequestAssetInfos.
         */
        @JsonClass(generateAdapter = true)
        data class InventoryFoldItemDetailResultArgs constructor(
            @Json(name = "foldUniqueId") val foldUniqueId: String,
            @Json(name = "selected") val selected: Boolean,
            @Json(name = "foldExcludeAssetIds") val foldExcludeAssetIds: List<String>?,
            @Json(name = "foldExcludeCoolDownAssetIds") val foldExcludeCoolDownAssetIds: List<String>?,
            @Json(name = "cooldownSelectedAssetIds") val cooldownSelectedAssetIds: List<String>?,
            @Json(name = "foldIncludeListingPreviewRequestAssetInfosJson") val foldIncludeListingPreviewRequestAssetInfosJson: List<String>?
        ) : Serializable {
            val foldIncludeListingPreviewRequestAssetInfos: List<ListingPreviewRequestAssetInfo>?
                get() = foldIncludeListingPreviewRequestAssetInfosJson?.map {
                    JsonHelper.fromJson(it, ListingPreviewRequestAssetInfo::class.java, false, false)!!
                }

        }

        /**
         * Stores the whole result as one JSON string under "data", the key parseResultArgs reads.
         */
        fun putResultArgs(intent: Intent, args: InventoryFoldItemDetailResultArgs) {
            intent.putExtra("data", JsonHelper.toJson(args))
        }

        /**
         * A missing "data" extra is turned into an empty string before parsing, and the caller
         * must handle a null return.
         */
        fun parseResultArgs(intent: Intent): InventoryFoldItemDetailResultArgs? {
            return JsonHelper.fromJson(
                intent.getStringExtra("data").orEmpty(), InventoryFoldItemDetailResultArgs::class.java, false, false
            )
        }

        fun launch(
            launchable: ActivityLaunchable,
            foldUniqueId: String,
            inventoryName: String,
            excludeItemIds: List<String>?,
            includeItems: List<ListingPreviewRequestAssetInfo>?,
            selected: Boolean,
            selectedCount: Int,
            totalSelectableCount: Int,
            filters: Map<String, String>,
            searchText: String,
            parentPageSelectedData: List<Inventory>?,
            requestCode: Int?,
            pageType: InventoryRouter.PageType,
            steamId: String?
        ) {
            // Hands the parent's selected inventories over in memory instead of through the
            // Intent. The next created instance of this screen reads them in onCreate.
            pendingInventories = parentPageSelectedData
            val clazz = InventoryFoldDetailActivity::class.java
            // Falls back to the fixed class name when canonicalName is null.
            val detailClassName = clazz.canonicalName ?: "com.netease.buff.inventory.ui.fold.InventoryFoldDetailActivity"

            launchable.startLaunchableActivity(Intent().also {
                val context: Context = launchable.launchableContext
                it.component = ComponentName(context, detailClassName)
                it.putExtra("_arg", InventoryFoldItemDetailArgs(
                    foldUniqueId = foldUniqueId,
                    displayName = inventoryName,
                    excludeItemIds = excludeItemIds,
                    includeItemsJson = includeItems?.map {
                        // Each asset info is encoded on its own, matching the per-string decoding
                        // in includeItems.
                        JsonHelper.toJson(it)
                    },
                    selected = selected,
                    selectedCount = selectedCount,
                    totalSelectableCount = totalSelectableCount,
                    filters = filters,
                    searchText = searchText,
                    pageType = pageType,
                    onlyAutoAccept = SupplyFilters.isOnlyAutoAccept(filters),
                    steamId = steamId
                ))
            }, requestCode)
        }

        // Selected inventories of the parent page, read by the next created activity and kept until it finishes
        private var pendingInventories: List<Inventory>? = null
    }

    /**
     * Scoped to this activity, so it is shared with the fragment hosted below.
     */
    val viewModel: InventoryFoldItemDetailViewModel by viewModels()

    override val pvTitleRes: Int = com.netease.buff.R.string.title_inventory_fold_detail

    /**
     * Read lazily on first use. A missing or wrong-typed extra makes the safe cast return null,
     * and the !! then throws.
     */
    val args: InventoryFoldItemDetailArgs by lazy {
        (intent?.getSerializableExtra("_arg") as? InventoryFoldItemDetailArgs)!!
    }

    private var heldInventories: List<Inventory>? = null

    private val detailFragment: BaseFragment by lazy {
        InventoryFoldDetailFragment.newInstance()
    }

    /**
     * The result has to be set before super.onBackPressed finishes the activity, or the caller
     * would not receive it.
     */
    override fun onBackPressed() {
        finishWithResult()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.netease.buff.R.layout.activity_inventory_fold_detail)

        val inventories = pendingInventories
        // Kept while this screen lives so a recreated instance can read it again; cleared in
        // onDestroy once the screen finishes.
        heldInventories = inventories

        // No inventories were handed over, for example when the static field is empty in a new
        // process, so the screen closes without content.
        if (inventories == null) {
            activity.finish()
            return
        }

        // The view model is filled before the fragment is added to the container.
        viewModel.applyArgs(args, inventories)

        supportFragmentManager.beginTransaction().apply {
            replace(com.netease.buff.R.id.fragment_container, detailFragment, "tag_inventory_fold_detail_fragment")
            commit()
        }
    }

    override fun onDestroy() {
        // Clears the shared field only when this instance is really finishing rather than being
        // recreated, and only if the field still holds the same list this instance read. If a
        // later launch has already replaced the list, that newer list is left for its own screen.
        if (isFinishing && heldInventories != null && pendingInventories === heldInventories) {
            pendingInventories = null
        }
        super.onDestroy()
    }

    fun finishWithResult() {
        // A result is set only once the view model has a selected item id; otherwise no result is
        // set here.
        if (viewModel.selectedItemId != null) {
            // detailFragment is typed as BaseFragment, so the cast is needed to reach
            // buildResultArgs.
            val fragment = detailFragment as? InventoryFoldDetailFragment
            if (fragment != null) {
                Intent().also {
                    putResultArgs(it, fragment.buildResultArgs())
                    setResult(RESULT_OK, it)
                }
            }
        }
    }
}
