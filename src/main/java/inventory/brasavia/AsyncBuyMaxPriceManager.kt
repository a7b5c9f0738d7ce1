/*
 * Caches buy max prices per asset and pushes changes into the Inventory rows of a paging adapter.
 * Asset ids queued through enqueueBuyMaxPriceRequest go into an AsyncLifoDeque. The deque hands
 * lists of ids to syncBuyMaxPriceReally, which stores the results in a concurrent map and emits
 * them on a shared flow. observeBuyMaxPriceUpdate collects that flow to refresh rows, and
 * applyBuyMaxPrice reads the cache for a single item. The onlyAutoAccept and steamId fields are
 * shared by enqueue and sync, so changing either one empties the pending queue.
 */
package inventory.brasavia

import api.FastSupplyBuyMaxPriceRequest
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.network.MessageResult
import com.netease.buff.inventory.mode.BuyMaxPriceData
import com.netease.buff.market.model.Inventory
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import app.paging.PagingAdapter
import com.netease.buff.core.network.OkResult
import java.util.concurrent.ConcurrentHashMap

class AsyncBuyMaxPriceManager(private val scope: CoroutineScope) {

    companion object {
        fun Inventory.applyBuyMaxPrice(
            asyncBuyMaxPriceManager: AsyncBuyMaxPriceManager,
            onlyAutoAccept: Boolean
        ) {
            val buyMaxPrice = asyncBuyMaxPriceManager.getBuyMaxPrice(assetId, onlyAutoAccept)
            // If the cache has no entry, both the price and the auto-accept flag become null.
            this.buyMaxPrice = buyMaxPrice?.price
            buyMaxPriceAutoAccept = buyMaxPrice?.onlyAutoAccept
        }
    }

    private var onlyAutoAccept = false
    private var steamId: String? = null
    /**
     * The deque is built on first use and calls syncBuyMaxPriceReally with lists of queued asset
     * ids.
     */
    @get:JvmName("getAsyncBuyMaxPriceLifoDequeValue") private val asyncBuyMaxPriceLifoDeque by lazy {
        AsyncLifoDeque(
            5,
            600L,
            6,
            scope,
            ::syncBuyMaxPriceReally
        )
    }

    @get:JvmName("getBuyMaxPriceMapValue") private val buyMaxPriceMap by lazy { ConcurrentHashMap<String, BuyMaxPriceData>(60) }
    @get:JvmName("getBuyMaxPriceFlowValue") private val buyMaxPriceFlow by lazy { MutableSharedFlow<Map<String, BuyMaxPriceData>>() }

    fun clear() {
        // Drops both the pending requests and every cached result.
        flush()
        getBuyMaxPriceMap().clear()
    }

    fun flush() {
        getAsyncBuyMaxPriceLifoDeque().clear()
    }

    fun getAsyncBuyMaxPriceLifoDeque() = asyncBuyMaxPriceLifoDeque

    fun getBuyMaxPriceFlow() = buyMaxPriceFlow

    fun getBuyMaxPrice(assetId: String?, onlyAutoAccept: Boolean): BuyMaxPriceData? {
        return if (assetId.isNullOrBlank()) {
            null
        } else {
            // The key includes the flag, so an entry cached as "a-false" is never returned for a
            // lookup with onlyAutoAccept true.
            return getBuyMaxPriceMap()[buildKey(assetId, onlyAutoAccept)]
        }
    }

    fun getBuyMaxPriceMap() = buyMaxPriceMap

    fun buildKey(assetId: String, onlyAutoAccept: Boolean): String {
        return "$assetId-$onlyAutoAccept"
    }

    fun observeBuyMaxPriceUpdate(
        adapter: PagingAdapter<*, *>,
        coroutineScope: CoroutineScope
    ) {
        // Emitted maps are keyed by raw asset id, not by buildKey, so rows are matched on
        // inventory.assetId directly. An emission equal to the previous map is skipped.
        getBuyMaxPriceFlow()
            .distinctUntilChanged()
            .onEach { buyMaxPriceMap ->
                val changedList = mutableListOf<Inventory>()

                // any change in the buy max price flow should only trigger a change in inventory with same assetId
                adapter.getItems().filterIsInstance<Inventory>().forEach { inventory ->
                    if (buyMaxPriceMap.keys.contains(inventory.assetId)) {
                        // A row counts as changed only if its price or its auto-accept flag
                        // differs from the new entry.
                        if (
                            buyMaxPriceMap[inventory.assetId]?.price != inventory.buyMaxPrice ||
                            buyMaxPriceMap[inventory.assetId]?.onlyAutoAccept != inventory.buyMaxPriceAutoAccept
                        ) {
                            changedList.add(inventory)
                        }
                    }
                }

                if (changedList.isEmpty()) {
                    return@onEach
                }

                changedList.forEach {
                    it.buyMaxPrice = buyMaxPriceMap[it.assetId]?.price
                    it.buyMaxPriceAutoAccept = buyMaxPriceMap[it.assetId]?.onlyAutoAccept
                    // Fields are set before the notify call, so the adapter redraws the row with
                    // the new values.
                    adapter.notifyUpdated(it.uniqueId, 1)
                }
            }
            .launchIn(coroutineScope)
    }

    fun enqueueBuyMaxPriceRequest(assetId: String, onlyAutoAccept: Boolean, steamId: String?) {
        // The sync request reads these fields when it runs, so ids queued under the old flag or
        // steamId are flushed.
        if (this.onlyAutoAccept != onlyAutoAccept) {
            this.onlyAutoAccept = onlyAutoAccept
            flush()
        }

        if (this.steamId != steamId) {
            this.steamId = steamId
            flush()
        }
        // skip if already queued
        if (getAsyncBuyMaxPriceLifoDeque().contains(assetId)) {
            return
        }

        getAsyncBuyMaxPriceLifoDeque().push(assetId)
    }

    private suspend fun syncBuyMaxPriceReally(assetIds: List<String>) {
        val resp = FastSupplyBuyMaxPriceRequest(
            PersistentConfig.currentGame,
            assetIds,
            onlyAutoAccept,
            steamId
        ).seed()
        if (resp is OkResult) {
            // Requested ids missing from the response are cached with price "0". For example, if a
            // and b are requested and only a comes back, b gets price "0" and is not requested
            // again while cached.
            val map = resp.data.data.items.associateBy { it.assetId }.toMutableMap()
            val failedList = assetIds.filter { map.keys.contains(it).not() }
            failedList.forEach {
                map[it] = BuyMaxPriceData(it, "0", onlyAutoAccept)
            }
            getBuyMaxPriceMap().putAll(
                map.map {
                    // Stored under the current flag, which is the flag that was sent with the
                    // request.
                    buildKey(it.key, onlyAutoAccept) to it.value
                }
            )
            getBuyMaxPriceFlow().emit(map)
        } else if (resp is MessageResult) {
            // On a MessageResult the ids go back into the deque for another try. Any other kind of
            // result drops them.
            getAsyncBuyMaxPriceLifoDeque().pushAll(assetIds)
        }
    }
}
