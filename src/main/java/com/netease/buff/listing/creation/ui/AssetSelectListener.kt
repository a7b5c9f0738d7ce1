/*
 * Forwards each asset id chosen in the asset selector to the activity's asset list.
 */
package com.netease.buff.listing.creation.ui

import assetselect.AssetSelector

internal class AssetSelectListener(private val activity: SellingActivity): AssetSelector.Listener() {
    override fun onAssetIdSelected(assetId: String) {
        activity.assetList.onAssetSelected(assetId)
    }
}
