/*
 * Keeps one session's market filters in step across market pages and broadcasts them. syncFilters
 * is the entry point: it drops calls from other sessions, runs the page's configured rules over
 * the incoming map, and skips repeats of the last sync. It then records the raw map per page,
 * merges it into filters, clears chosen keys and sends filters through FilterSyncBroadcaster.
 * restoreFilters resets all state first, and the getters read back a page's last sync.
 */
package app.market.filter

import com.netease.buff.market.activity.market.util.MarketFilterItem
import com.netease.buff.market.search.filter.FilterHelper
import com.netease.buff.market.search.model.FilterSynchronizerConfig
import java.util.UUID

class MarketFilterManager {

    companion object {
        /** Lets [listener] hear the changes of every filter session, see [FilterSyncBroadcaster]. */
        fun register(listener: FilterSyncBroadcaster.Listener) = FilterSyncBroadcaster.register(listener)

        fun unregister(listener: FilterSyncBroadcaster.Listener) = FilterSyncBroadcaster.unregister(listener)
    }

    /** A listener of the shared filter changes, for the pages that keep their filters in step. */
    abstract class FilterChangeListenerBase : FilterSyncBroadcaster.Listener()

    /**
     * syncFilters ignores any call whose id differs, so callers must pass this per-instance value.
     */
    val sessionId = UUID.randomUUID().toString()

    /**
     * Merged values of all pages. Items are held by reference, so clearing one also changes it in
     * the caller's map and in pageFilters.
     */
    val filters: MutableMap<String, MarketFilterItem> = mutableMapOf()
    /**
     * Raw map each page last passed to syncFilters, keyed by MarketPage.value and stored before
     * rules removed keys; a missing entry means the page never synced.
     */
    val pageFilters: MutableMap<String, Map<String, MarketFilterItem>> = mutableMapOf()
    val linkedKeys: MutableSet<String> = mutableSetOf()

    /**
     * 返回指定页面的 filters。如果指定页面的 filters 没有同步过，返回 null。
     */
    fun getPageFilterValues(page: MarketPage): Map<String, String?>? {
        if (!pageFilters.containsKey(page.value)) {
            return null
        }
        return mutableMapOf<String, String?>().apply {
            pageFilters[page.value]?.forEach { (key, value) ->
                put(key, value.value)
            }
        }
    }

    /**
     * 返回在售页面的 filters。如果在售页面的 filters 没有同步过，返回 null。
     * 返回前会去掉 [FilterSynchronizerConfig] 中配置的资产独有的过滤选项。
     */
    fun getSellingFilterValues(game: String): Map<String, String?>? {
        val sellingFilterValues = getPageFilterValues(MarketPage.MARKET_SINGLE_SELLING)?.toMutableMap() ?: return null
        val helper = FilterHelper.getSynchronizerConfig(game)
        for (key in helper.uniqueFilterKeys()) {
            sellingFilterValues.remove(key)
        }
        return sellingFilterValues
    }

    /**
     * 返回 value 不为空的 filters
     */
    fun getNonNullFilters(): Map<String, MarketFilterItem> = filters.filterValues { it.value != null }

    /**
     * 清空所有状态，并从 [transferredFilters] 恢复 filters。
     */
    fun restoreFilters(transferredFilters: Map<String, MarketFilterItem>?) {
        filters.clear()
        pageFilters.clear()
        linkedKeys.clear()
        if (transferredFilters != null) {
            filters.putAll(transferredFilters)
        }
    }

    /**
     * 如果 [mutuallyExclusiveKeys] 中有 key 出现在该页面已同步的 filters 里，以它为准，其他互斥的 key 直接置空。
     */
    private fun MutableMap<String, MarketFilterItem>.applyMutualExclusion(page: MarketPage, mutuallyExclusiveKeys: Set<String>) {
        if (mutuallyExclusiveKeys.isEmpty()) {
            return
        }
        // In syncFilters this runs after pageFilters was updated, so it reads the map just synced.
        val oldFilter = getPageFilterValues(page) ?: return
        val oldKey = oldFilter.keys.firstOrNull { mutuallyExclusiveKeys.contains(it) } ?: return
        val otherKeys = mutuallyExclusiveKeys.filter { it != oldKey }
        if (otherKeys.isEmpty()) {
            return
        }
        // E.g. set {a, b, c} and synced map {b, x}: b wins, and a and c, if present in this map,
        // get value and name nulled; absent keys are not added.
        for (key in keys) {
            if (otherKeys.contains(key)) {
                this[key]?.value = null
                this[key]?.name = null
            }
        }
    }

    fun syncFilters(id: String, game: String, marketPage: MarketPage, filter: Map<String, MarketFilterItem> = emptyMap(), broadcast: Boolean = true, ignoredSameFilter: Boolean = true) {
        if (id != sessionId) {
            return
        }

        val helper = FilterHelper.getSynchronizerConfig(game)

        val page: FilterSynchronizerConfig.Page? = when (marketPage) {
            // 在售
            MarketPage.MARKET_SINGLE_SELLING -> helper.sellingPage()
            // 紧急出售
            MarketPage.MARKET_SINGLE_URGENT_SELLING -> helper.urgentSellingPage()
            // “一键购买”页面不同步
            MarketPage.MARKET_SINGLE_PACKAGE_SELLING -> null
            // 求购
            MarketPage.MARKET_SINGLE_BUYING -> helper.buyingPage()
            // 交易
            MarketPage.MARKET_DEAL_HISTORY -> helper.dealHistoryPage()
            // 价格
            MarketPage.MARKET_PRICE_HISTORY -> helper.priceHistoryPage()
            // 租赁
            MarketPage.MARKET_SINGLE_RENTING -> helper.rentingPage()
        }

        // Null for the package-selling page: no rules run, but the map is still recorded and
        // broadcast.
        val pageRules: List<FilterSynchronizerConfig.Rules>? = page?.resolveRules(helper)

        val result = filter.toMutableMap()

        val deleteKeys = mutableListOf<String>()

        // 首先，根据配置文件的 rules 对同步过来的 filter 做处理。处理的内容包括：
        // - 记录需要清空的 filter
        // - 删除同步过来的 filter
        notifyRules(pageRules, result, object : FilterSynchronizerConfig.RuleCallback {
            override fun onAllowed(key: String) {
                deleteKeys += key
            }

            override fun onBlocked(key: String) {
                result.remove(key)
            }
        })

        val previous = pageFilters[marketPage.value]
        if (previous != null) {
            // filter 与上次同步的相同时不做处理。
            if (ignoredSameFilter && previous.size == filter.size) {
                if (filter.isEmpty()) {
                    return
                }
                if (filter.all { (key, value) -> previous[key]?.value == value.value }) {
                    return
                }
            }

            // 处理 previous 里面有，但是新 filter 里没有的 key。
            for ((previousKey, _) in previous) {
                // E.g. previous {a, b} and new {a}: b is queued for clearing.
                if (!filter.containsKey(previousKey)) {
                    deleteKeys += previousKey
                }
            }
        }

        // Stored before the broadcast check, so broadcast false still updates later comparisons
        // and getters.
        pageFilters[marketPage.value] = filter

        if (!broadcast) {
            return
        }

        if (previous != null) {
            val newFilters = filters.toMutableMap()

            // 逐步的用 result 覆盖掉 newFilters 的 Key，得到最新的值。
            result.forEach { (key, value) ->
                if (helper.mutualExclusionOnUpdate() != false && linkedKeys.contains(key) && !deleteKeys.contains(key)) {
                    linkedKeys.forEach { linkedKey ->
                        if (linkedKey != key) {
                            deleteKeys += linkedKey
                        }
                    }
                }
                newFilters[key] = value
            }

            // 清空需要删除的 key 的值。
            deleteKeys.forEach {
                newFilters[it]?.value = null
                newFilters[it]?.name = null
            }

            filters.clear()
            filters.putAll(newFilters)
        } else {
            result.forEach { (key, value) ->
                filters[key] = value
            }

            // 清空需要删除的 key 的值。
            deleteKeys.forEach {
                filters[it]?.value = null
                filters[it]?.name = null
            }

            // Runs only on a page's first sync; a null setting counts as on.
            if (helper.mutualExclusionOnInit() != false) {
                filters.applyMutualExclusion(marketPage, linkedKeys)
            }
        }
        // Passes the live filters map itself, so later syncs change what listeners hold.
        FilterSyncBroadcaster.broadcast(id, marketPage.value, filters)
    }

    /**
     * 对当前 filters 的每个 key，依次用 [pageRules] 中的每条规则处理，结果通过 [callback] 通知。
     */
    private fun notifyRules(
        pageRules: List<FilterSynchronizerConfig.Rules>?,
        currentPageFilters: MutableMap<String, MarketFilterItem>,
        callback: FilterSynchronizerConfig.RuleCallback
    ) {
        // Snapshot, because onBlocked removes entries from this map mid-loop. Each rule sees each
        // key in order, so one key can reach both callbacks.
        val keys = currentPageFilters.keys.toList()

        keys.forEach { key ->
            pageRules?.forEach {
                it.applyToCallback(key, callback)
            }
        }
    }

}
