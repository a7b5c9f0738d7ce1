/*
 * Holds a filter-sync configuration that Moshi builds from JSON, plus a built-in default. Each
 * market page lists rule-set names, and Page.resolveRules looks those names up in the rules map.
 * Each Rules block is narrowed once to the rules with a type whose version bounds fit the
 * installed version code. applyToCallback then passes one filter key through each remaining rule,
 * which reports its outcome to a RuleCallback. The default points all four market pages at one
 * "init" set that blocks three keys.
 */
package com.netease.buff.market.search.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import common.AppInstallChecker
import cw.Identifiable

/**
 * Every property is nullable, so a payload lacking a field still maps to an instance, and readers
 * must handle null pages, rules and flags.
 */
@JsonClass(generateAdapter = true)
data class FilterSynchronizerConfig(
    @Json(name = "market_goods_sell") val marketGoodsSellingPage: Page?,
    @Json(name = "market_goods_buy") val marketGoodsBuyingPage: Page?,
    @Json(name = "market_goods_sold") val marketGoodsSoldPage: Page?,
    @Json(name = "market_goods_price_chart") val marketGoodsChartPage: Page?,
    @Json(name = "rules") val rules: Map<String, Rules>?,
    @Json(name = "local_conflict_handling_on_init") val localConflictRulesForInitEnabled: Boolean? = null,
    @Json(name = "local_conflict_handling_afterwards") val localConflictRulesForNonInitEnabled: Boolean? = null,
    @Json(name = "sell_to_batch_purchase__keys_to_remove_1150") val sellToBatchKeysToRemoveRaw: List<String>? = null
) {

    companion object {

        @JvmField
        val defaultKeys = listOf("sort_by", "mode", "min_price", "max_price", "same_goods")

        /**
         * Built on first access and then reused; because every page lists "init", resolveRules on
         * any page of this default yields the single Rules block.
         */
        val default by lazy {
            FilterSynchronizerConfig(
                marketGoodsSellingPage = Page(ruleKeys = listOf("init")),
                marketGoodsBuyingPage = Page(ruleKeys = listOf("init")),
                marketGoodsSoldPage = Page(ruleKeys = listOf("init")),
                marketGoodsChartPage = Page(ruleKeys = listOf("init")),
                rules = mapOf(
                    "init" to Rules(
                        rules = listOf(
                            Rule(
                                type = RuleType.BLOCK,
                                keys = listOf("allow_epay", "allow_alipay", "allow_alipay_zft")
                            )
                        )
                    )
                )
            )
        }
    }

    @JsonClass(generateAdapter = true)
    data class Page(
        @Json(name = "rule_keys") val ruleKeys: List<String>
    ) {

        /**
         * Result order follows ruleKeys, and names missing from rules, or a null rules map, are
         * dropped, so the list may be empty; ruleKeys ["init", "x"] with only "init" defined gives
         * one Rules.
         */
        fun resolveRules(configContext: FilterSynchronizerConfig): List<Rules> {
            return ruleKeys.mapNotNull { configContext.rules?.get(it) }
        }
    }

    /**
     * Evaluated once at construction; a null raw list falls back to defaultKeys, while an explicit
     * empty JSON list stays empty.
     */
    val sellToBatchKeysToRemove: List<String> = this.sellToBatchKeysToRemoveRaw ?: defaultKeys

    /** Same as [sellToBatchKeysToRemove]: the keys only the selling page has. */
    fun uniqueFilterKeys(): List<String> = sellToBatchKeysToRemove

    fun sellingPage(): Page? = marketGoodsSellingPage

    /** Urgent selling lists goods on sale too, so it follows the selling page's rules. */
    fun urgentSellingPage(): Page? = marketGoodsSellingPage

    fun buyingPage(): Page? = marketGoodsBuyingPage

    fun dealHistoryPage(): Page? = marketGoodsSoldPage

    fun priceHistoryPage(): Page? = marketGoodsChartPage

    /** The config has no rules for the renting page; its filters pass unchanged. */
    fun rentingPage(): Page? = null

    /** Same as [localConflictRulesForInitEnabled]. */
    fun mutualExclusionOnInit(): Boolean? = localConflictRulesForInitEnabled

    /** Same as [localConflictRulesForNonInitEnabled]. */
    fun mutualExclusionOnUpdate(): Boolean? = localConflictRulesForNonInitEnabled

    @JsonClass(generateAdapter = true)
    data class Rules(
        @Json(name = "rules") val rules: List<Rule>
    ) {

        // Only rules with a known type that apply to the running version code
        val resolvedRules by lazy {
            // Lazy, so the version code is read once per Rules instance; both bounds are
            // inclusive, e.g. v_min 100 and v_max 200 keep the rule at 100 and 200 but drop it at
            // 99 or 201.
            val currentVersionCode = AppInstallChecker.versionCode()
            rules.filter { rule ->
                if (rule.type == null) {
                    // A rule whose type came through as null is dropped here.
                    return@filter false
                }
                if (rule.versionCodeMin != null && currentVersionCode < rule.versionCodeMin) {
                    return@filter false
                }
                if (rule.versionCodeMax != null && currentVersionCode > rule.versionCodeMax) {
                    return@filter false
                }
                true
            }
        }

        /**
         * Every resolved rule runs in list order, so one key can reach the callback several times
         * from different rules.
         */
        fun applyToCallback(key: String, callback: RuleCallback) {
            for (rule in resolvedRules) {
                rule.applyToCallback(key, callback)
            }
        }
    }

    @JsonClass(generateAdapter = true)
    data class Rule(
        @Json(name = "type") val type: RuleType?,
        @Json(name = "keys") val keys: List<String>? = null,
        @Json(name = "conflicts") val conflicts: List<List<String>>? = null,
        @Json(name = "v_min") val versionCodeMin: Long? = null,
        @Json(name = "v_max") val versionCodeMax: Long? = null
    ) {

        fun applyToCallback(key: String, callback: RuleCallback) {
            when (type) {
                RuleType.ALLOW -> {
                    // With null keys an ALLOW rule reports nothing; otherwise any key not listed
                    // is reported as blocked.
                    if (keys != null && key !in keys) {
                        callback.onBlocked(key)
                    }
                }

                RuleType.BLOCK -> {
                    // With null keys a BLOCK rule blocks nothing; only listed keys are reported.
                    if (keys != null && key in keys) {
                        callback.onBlocked(key)
                    }
                }

                RuleType.CONFLICTS -> {
                    conflicts ?: return
                    // Only the first cluster holding the key counts: with conflicts
                    // [[a,b],[c],[d,a]] and key a, cluster 0 is chosen and c, d and a are
                    // reported.
                    val selectedCluster = conflicts.indexOfFirst { cluster ->
                        cluster.contains(key)
                    }
                    if (selectedCluster < 0) {
                        return
                    }
                    // Report every key of the clusters other than the one holding the key
                    for ((clusterIndex, cluster) in conflicts.withIndex()) {
                        if (clusterIndex == selectedCluster) {
                            continue
                        }
                        for (k in cluster) {
                            callback.onAllowed(k)
                        }
                    }
                }

                else -> return
            }
        }
    }

    interface RuleCallback {

        fun onBlocked(key: String)

        fun onAllowed(key: String)
    }

    /**
     * id carries the raw string given to each constant, exposed through Identifiable.
     */
    enum class RuleType(rawId: String) : Identifiable<String> {
        ALLOW("allow"),
        BLOCK("block"),
        CONFLICTS("conflicts");

        override val id: String = rawId
    }
}
