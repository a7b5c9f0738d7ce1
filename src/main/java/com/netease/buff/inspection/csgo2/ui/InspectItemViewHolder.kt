/*
 * A grid cell for one inspected item: bind2 stores the item and its position, then pushes the
 * name, the sticker price sum and the icon into the AssetView. The click handler is registered
 * once in init and reads whichever item was bound last. On click, the raw inspection state is
 * matched to an InspectStatus. A failed inspection that has a URL, or a finished one, opens the
 * image gallery through the shared launcher; other known states show a toast.
 */
package com.netease.buff.inspection.csgo2.ui

import android.content.Intent
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import com.netease.buff.core.activity.list.AssetGridsHelper
import com.netease.buff.inspection.csgo2.model.InspectItem
import com.netease.buff.market.view.goodsList.AssetView
import routes.DialogRoutes
import listener.ClickListener
import gallery.GalleryModels
import app.paging.PagingViewHolder
import resources.InspectionStrings
import status.InspectStatus
import util.getString
import utils.toast

class InspectItemViewHolder(
    private val launcher: ActivityResultLauncher<Intent>,
    private val view: AssetView,
    private val gridsHelper: AssetGridsHelper
) :
    PagingViewHolder<InspectItem>(view) {

    init {
        val holder = this@InspectItemViewHolder

        DialogRoutes.bindClick(view, object : ClickListener() {
            override fun onViewClick(v: View) {
                // The status is null when extraInfo or the raw state is null, or when no
                // InspectStatus value matches the state. In that case the else branch makes the
                // click do nothing.
                val status = data.assetInfo.extraInfo?.cs2InspectionStateRaw?.let { state ->
                    InspectStatus.values().firstOrNull { it.value == state }
                }
                when (status) {
                    InspectStatus.INSPECT_FAIL -> {
                        val inspectUrl = data.assetInfo.extraInfo?.cs2InspectionUrl
                        // A failed inspection can still carry an image. Only a null or blank URL
                        // falls back to the failure toast.
                        if (!inspectUrl.isNullOrBlank()) {
                            launcher.launch(InspectImageGalleryActivity.createIntent(view.context, listOf(GalleryModels.EmojiPreviewParams(data.assetInfo.extraInfo!!.cs2InspectionUrl!!)), InspectImageGalleryActivity.Params(
                                data.assetInfo.assetId,
                                data.assetInfo.classId,
                                data.assetInfo.extraInfo?.cs2InspectionStateRaw
                            )))
                        } else {
                            view.toast(holder.getString(InspectionStrings.inspectFailedToast))
                        }
                    }
                    InspectStatus.INSPECTING -> {
                        view.toast(holder.getString(InspectionStrings.inspectingToast))
                    }
                    InspectStatus.INSPECTED -> {
                        val stage = data.assetInfo.extraInfo!!
                        val inspectUrl = stage.cs2InspectionUrl!!
                        val assetId = data.assetInfo.assetId
                        val classId = data.assetInfo.classId
                        // The raw inspection state is passed as the third Params argument, the
                        // same value sent in the failed branch.
                        val inspectId = data.assetInfo.extraInfo?.cs2InspectionStateRaw
                        launcher.launch(InspectImageGalleryActivity.createIntent(view.context, listOf(GalleryModels.EmojiPreviewParams(inspectUrl)), InspectImageGalleryActivity.Params(assetId, classId, inspectId)))
                    }
                    else -> {}
                }

            }
        }, true, assetInfoProvider = { data.assetInfo }, textProvider = { data.itemId })
    }

    /**
     * This is set by bind2. Clicking before the first bind would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var data: InspectItem
    private var dataPosition = 0

    override fun bind2(dataPosition: Int, item: InspectItem) {
        this.dataPosition = dataPosition
        this.data = item
        gridsHelper.applyGridSize(view)
        // The property writes below are bracketed by duringUpdate true and false, then followed by
        // a single invalidate call.
        view.duringUpdate = true
        view.nameText = item.goods?.name ?: ""
        // Both branches set the same price text. They differ only in keyChainsIsCharm, which is
        // true only when goods exist and isCharm is exactly true; a null isCharm counts as false.
        item.goods?.also { goods ->
            view.priceText = item.stickerPricesSum ?: ""
            view.loadAsset(item.assetInfo, keyChainsIsCharm = goods.isCharm == true)
        } ?: run {
            view.priceText = item.stickerPricesSum ?: ""
            view.loadAsset(item.assetInfo, keyChainsIsCharm = false)
        }
        // Items without goods pass an empty icon URL.
        view.loadIcon(item.assetInfo.appId, item.goods?.iconUrl ?: "", item.assetInfo, inspectionCS2 = true)

        // This clears text left over from the item a recycled view showed before.
        view.moreText = ""
        view.duringUpdate = false
        view.invalidate()
    }
}
