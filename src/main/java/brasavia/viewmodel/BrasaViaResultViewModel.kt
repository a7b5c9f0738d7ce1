package brasavia.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.netease.buff.core.network.OkResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.fast_supply.network.request.FastSupplyDetailRequest
import com.netease.buff.fast_supply.network.response.FastSupplyDetailResponse
import extensions.withIO
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The fast-supply result page's state: the supply [id] it shows, its pages, and, while the page
 * is shown, the summary and items fetched again every few seconds as the trades go on.
 */
class BrasaViaResultViewModel : ViewModel() {

    /** The supply shown; set by the page's activity. */
    var id: String = ""

    private val stats = MutableSharedFlow<FastSupplyDetailResponse.Stats>(replay = 1)

    private val items = MutableSharedFlow<List<FastSupplyDetailResponse.Item>>(extraBufferCapacity = 1)

    private var polling: Job? = null

    /** The number of items loaded, fetched again by [refresh]. */
    private var loadedSize = PAGE_SIZE

    fun statsFlow(): Flow<FastSupplyDetailResponse.Stats> = stats.asSharedFlow()

    fun itemsFlow(): Flow<List<FastSupplyDetailResponse.Item>> = items.asSharedFlow()

    /** The supply the events must name to concern this page. */
    fun currentCurrency(): String = id

    suspend fun fetchPage(startPage: Int, pageSize: Int): ValidatedResult<FastSupplyDetailResponse> {
        val result = withIO { FastSupplyDetailRequest(id, startPage, pageSize).call() }
        if (result is OkResult) {
            loadedSize = maxOf(startPage * pageSize, PAGE_SIZE)
        }
        return result
    }

    /** Fetches the loaded items and the summary again. */
    fun refresh() {
        viewModelScope.launch { reloadLoaded() }
    }

    private suspend fun reloadLoaded() {
        val result = withIO { FastSupplyDetailRequest(id, 1, loadedSize).call() }
        if (result is OkResult) {
            result.data.detail().stats()?.let { stats.emit(it) }
            items.emit(result.data.items)
        }
    }

    /** The page is shown: its state is fetched again every [POLL_INTERVAL_MS]. */
    fun onResume() {
        polling?.cancel()
        polling = viewModelScope.launch {
            while (isActive) {
                delay(POLL_INTERVAL_MS)
                reloadLoaded()
            }
        }
    }

    /** The page is hidden: no more fetching. */
    fun onStop() {
        polling?.cancel()
        polling = null
    }

    companion object {
        private const val PAGE_SIZE = 60
        private const val POLL_INTERVAL_MS = 5_000L
    }
}
