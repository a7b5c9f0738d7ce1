/*
 * Action that clears the stored user meta list, hash and update time, then only flags the fragment
 * for a pending refresh without starting a load.
 */
package app.pricehistory

import com.netease.buff.account.model.UserMetaListResponse

class ResetFilters(private val fragment: PriceHistoryFragment) : Function0<Unit> {
    private fun reset() {
        UserMetaListResponse.UserMetaEditor.setMetaList(null)
        UserMetaListResponse.UserMetaEditor.setMetaHash(null)
        UserMetaListResponse.UserMetaEditor.setMetaUpdateTime(null)
        fragment.pendingRefresh = true
    }

    override fun invoke() {
        reset()
    }
}
