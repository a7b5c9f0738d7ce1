/*
 * Checks in the ViewModel's scope whether any auction sell order exists, so the caller can decide
 * whether to show the auction tab.
 */
package app.discovery.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.netease.buff.core.network.MessageResult
import com.netease.buff.market.network.response.AuctionSellOrdersResponse
import app.endpoints.OkResult
import kotlinx.coroutines.launch
import app.market.request.AuctionSellOrdersRequest

internal class SellingPickerViewModel: ViewModel() {

    fun checkShowAuctionTab(populateTab: (Boolean) -> Unit, loadFail: (String) -> Unit) {
        viewModelScope.launch {
            AuctionSellOrdersRequest(1, 1).seed().let {
                // A result other than OkResult or MessageResult calls neither callback; if the
                // ViewModel is cleared first, the coroutine is cancelled and neither callback
                // runs.
                when (it) {
                    is OkResult<AuctionSellOrdersResponse> -> populateTab(it.data.page.items.isNotEmpty())
                    is MessageResult -> loadFail(it.message)
                }
            }

        }
    }
}
