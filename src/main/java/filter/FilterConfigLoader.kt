package filter

import android.content.Context
import com.netease.buff.core.network.OkResult
import com.netease.buff.market.search.filter.FilterHelper
import config.RemoteConfig
import request.FilterConfigRequest
import ui.dialog.FormEncoder

/**
 * Fetches the goods filter config and keeps it under a key, where the search screens
 * (SearchConfigLoader) read it before falling back to the config bundled with the app. The screens
 * built after a fetch read the fetched config.
 */
object FilterConfigLoader {

    /** Fetches the config and stores it under [key]; a failed fetch keeps what was stored. */
    @Suppress("UNUSED_PARAMETER")
    suspend fun load(key: String, context: Context) {
        val result = FilterConfigRequest().execute()
        if (result is OkResult) {
            RemoteConfig.save(key, FormEncoder.encode(result.data).toByteArray())
            FilterHelper.clearConfigCache()
        }
    }
}
