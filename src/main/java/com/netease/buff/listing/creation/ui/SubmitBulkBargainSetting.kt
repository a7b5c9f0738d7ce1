/*
 * Wraps a bulk bargain setting request for the current game as a suspend call that returns the
 * validated response.
 */
package com.netease.buff.listing.creation.ui

import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.listing.creation.model.BulkBargainSettingRequestItem
import qe.AppSession
import app.sell.BulkBargainSettingRequest

internal class SubmitBulkBargainSetting(private val items: List<BulkBargainSettingRequestItem.BulkBargainSettingItem>) {

    suspend operator fun invoke(): ValidatedResult<BasicJsonResponse> {
        // The game is read when the request is invoked, not when this object is built.
        return BulkBargainSettingRequest(AppSession.currentGame(), items).execute()
    }

}
