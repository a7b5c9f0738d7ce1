/*
 * Loads the goods filter config for the current language. It prefers the remotely loaded config
 * and falls back to the bundled asset file for that language.
 */
package com.netease.buff.market.search.filter

import com.netease.buff.market.network.response.FilterConfigResponse
import com.netease.buff.market.search.model.SearchConfig
import ui.dialog.FormEncoder as JsonParser
import util.AssetReader
import appcontext.AppContextHolder as ContextUtils
import config.RemoteConfig
import app.like.TagDisplayConfig as LanguageSettings

object SearchConfigLoader : () -> SearchConfig {
    override fun invoke(): SearchConfig {
        val language = LanguageSettings.currentConfig
        // When nothing is loaded, the bytes are null, so the chain below gives null and the asset
        // is used.
        val bytes = RemoteConfig.load(FilterHelper.generateGoodsFiltersUrl(language))
        // The downloaded config is only used when it is available and at least version 18
        val config: SearchConfig? = bytes
            ?.let { JsonParser.fromJson(String(it), FilterConfigResponse::class.java) }
            ?.takeIf { it.isAvailable() && it.versionedConfig.config.version >= 18 }
            ?.versionedConfig
            ?.config
        if (config != null) {
            return config
        } else {
            // The asset read and its parse are both forced non-null, so a missing or unparsable
            // bundled file throws.
            return JsonParser.fromJson(
                String(AssetReader.read(ContextUtils.get(), "configs/goods_filter_config_${language.id}.json")!!),
                SearchConfig::class.java
            )!!
        }
    }
}
