/*
 * Holds the P2P trade settings that a Moshi-generated adapter decodes from JSON, with each
 * property mapped to its key by its @Json name. Constructor fields carry their defaults directly,
 * and these apply when a key is absent. The send-offer query, start-time and expiration settings
 * are kept as nullable raw values instead. Computed getters below substitute a fallback whenever a
 * raw value is null, so readers always get a non-null number or list. Timeouts passed to the
 * constructor are in seconds, while the raw query values are in milliseconds.
 */
package com.netease.buff.core.model.config

import com.netease.buff.core.ApiUrlBuilder
import com.netease.buff.core.model.jumper.Entry
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Config model, contains settings for P2P trades.
 *
 * 表示P2P交易的设置。
 * */
@JsonClass(generateAdapter = true)
data class P2PTradeConfig(
    @Json(name = "buy_query_timeout") val buyQueryTimeoutSeconds: Long = 25,
    @Json(name = "buy_history_query_timeout") val buyHistoryQueryTimeoutSeconds: Long = 30,
    @Json(name = "sell_query_timeout") val sellQueryTimeoutSeconds: Long = 45,
    @Json(name = "batch_purchase_query_timeout") val batchPurchaseQueryTimeoutSeconds: Long = 30,
    @Json(name = "supply_query_timeout") val supplyQueryTimeoutSeconds: Long = 30,
    @Json(name = "delivery_batched_query_timeout") val deliveryBatchedQueryTimeoutSeconds: Long = 45,
    @Json(name = "lease_in_query_timeout") val leaseInQueryTimeoutSeconds: Long = 25,
    @Json(name = "lease_out_query_timeout") val leaseOutQueryTimeoutSeconds: Long = 45,
    @Json(name = "rent_return_query_timeout") val rentReturnQueryTimeoutSeconds: Long = 45,
    @Json(name = "query_start_time_ms") val queryStartTimeMillisRaw: Long? = null,
    @Json(name = "send_offer_query_interval_unmetered_ms") val sendOfferQueryIntervalUnmeteredMillisRaw: Long? = null,
    @Json(name = "send_offer_query_interval_metered_ms") val sendOfferQueryIntervalMeteredMillisRaw: Long? = null,
    @Json(name = "send_offer_query_interval_history_ms") val sendOfferQueryIntervalHistoryMillisRaw: Long? = null,
    @Json(name = "send_offer_query_interval_scale_factor") val sendOfferQueryIntervalScaleFactorRaw: Float? = null,
    @Json(name = "send_offer_query_interval_max") val sendOfferQueryIntervalMaxRaw: Long? = null,
    @Json(name = "send_offer_query_request_timeout_ms") val sendOfferQueryRequestTimeoutMillisRaw: Long? = null,
    @Json(name = "buy_query_expiration_progresses") val buyQueryExpirationProgressesRaw: List<String>? = null,
    @Json(name = "steam_info_confirm_count_down") val steamInfoConfirmCountDownSeconds: Long = 5,
    @Json(name = "batch_purchase_limit") val batchPurchaseLimit: Int = 200,
    @Json(name = "api_key_note_entry") val noteEntry: Entry? = null,
    @Json(name = "help_url") val helpUrl: String = ApiUrlBuilder.buildUrl("/m/help"),
    @Json(name = "request_seller_4_offer_when_buying_help") val buyingRequestSeller4OfferHelp: String = "https://trade.example/m/help#N_send_offer_by_seller",
    @Json(name = "request_seller_4_offer_cd") val buyingRequestSeller4OfferCDSeconds: Long = 60 * 60 * 24 * 7L,
    @Json(name = "batch_trades_concurrency_max") val batchTradesConcurrencyMax: Int = 8,
    @Json(name = "batch_trades_concurrency_min") val batchTradesConcurrencyMin: Int = 1,
    @Json(name = "batch_trades_concurrency_divisor") val batchTradesConcurrencyDivisor: Int = 5,
    @Json(name = "batch_trades_history_notification_detection_min") val batchTradesHistoryNotificationDetectionMin: Int = 24,
    @Json(name = "auto_send_offer_query_delay_ms") val autoSendOfferQueryDelayMs: Long = 1000
) {
    // Falls back to 1500 ms when the metered interval is missing or null. The getter re-evaluates
    // on each read and stores no result.
    val sendOfferQueryIntervalMeteredMillis: Long
        get() = sendOfferQueryIntervalMeteredMillisRaw ?: 1500L
    // Defaults to 1.1 when unset. This class only supplies the factor and applies no scaling to
    // any interval itself.
    val sendOfferQueryIntervalScaleFactor: Float
        get() = sendOfferQueryIntervalScaleFactorRaw ?: 1.1f
    // The unmetered fallback of 1000 ms is shorter than the metered fallback of 1500 ms.
    val sendOfferQueryIntervalUnmeteredMillis: Long
        get() = sendOfferQueryIntervalUnmeteredMillisRaw ?: 1000L
    // Per-request timeout in milliseconds, 3000 by default, unlike the second-based timeouts in
    // the constructor.
    val sendOfferQueryRequestTimeoutMillis: Long
        get() = sendOfferQueryRequestTimeoutMillisRaw ?: 3000L
    // Defaults to 3500 ms when no start time is configured.
    val queryStartTimeMillis: Long
        get() = queryStartTimeMillisRaw ?: 3500L
    // History query interval, 2000 ms when unset.
    val sendOfferQueryIntervalHistoryMillis: Long
        get() = sendOfferQueryIntervalHistoryMillisRaw ?: 2000L
    // Defaults to 3000. Unlike the other raw settings, neither the name nor the JSON key states a
    // unit.
    val sendOfferQueryIntervalMax: Long
        get() = sendOfferQueryIntervalMaxRaw ?: 3000L
    // Returns a single-element list holding "305" only when the raw list is null. An empty list
    // decoded from JSON is returned as it is, not replaced.
    val buyQueryExpirationProgresses: List<String>
        get() = buyQueryExpirationProgressesRaw ?: listOf("305")
}
