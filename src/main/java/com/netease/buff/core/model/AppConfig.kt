package com.netease.buff.core.model

import com.netease.buff.core.model.config.AppVersion
import com.netease.buff.core.model.config.BatchBuyConfig
import com.netease.buff.core.model.config.FeatureSwitchConfig
import com.netease.buff.core.model.config.LaunchPopupDialogConfig
import com.netease.buff.market.search.model.BatchPurchaseConfig
import com.squareup.moshi.JsonClass

/**
 * The launch config the server sends: the app's settings ([appDataConfig]), whether Steam is
 * blocked, and the popup to show at launch. Read and written by [AppConfigJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class AppConfig(
    val version: AppVersion,
    val steamBlocked: Boolean,
    val appDataConfig: AppDataConfig,
    val launchPopupDialogConfig: LaunchPopupDialogConfig? = null,
) {
    /** Same as [appDataConfig]. */
    val current: AppDataConfig
        get() = appDataConfig

    /** This config, for callers that read it as a held value. */
    val value: AppConfig
        get() = this

    /** The games whose sticker patch values can be searched: the app config names none. */
    val patchValueActivate: List<String>
        get() = emptyList()

    /** The games whose batch buy goes by P2P trade, which fetches up to [batchBuyConfig]'s maximum at once. */
    fun p2pBatchBuyGames(): List<String> = appDataConfig.batchPurchaseP2PGames

    /** The rules that turn a batch buy's filters into its pay preview's parameters. */
    fun searchFilterConfig(): BatchPurchaseConfig? = appDataConfig.batchPurchaseConfig

    /** The limits of a batch buy. */
    fun batchBuyConfig(): BatchBuyConfig = appDataConfig.batchBuyConfig

    /** The features the server turns on (bargain gifts, ...). */
    val featureSwitches: FeatureSwitchConfig
        get() = appDataConfig.featureSwitches

    /** The site whose pages may call the JS bridge: the API host's site. */
    val primarySiteUrl: String
        get() = hosts.BuffHosts.current().baseUrl

    /** The other site whose pages may call the JS bridge. */
    val secondarySiteUrl: String
        get() = "https://" + hosts.BuffHosts.current().secondaryHost()

    companion object {
        /** The built-in config, used until the server's has been fetched. */
        fun empty(): AppConfig = AppConfig(AppVersion(), false, AppDataConfig())
    }
}
