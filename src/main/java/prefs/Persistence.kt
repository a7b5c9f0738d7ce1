package prefs

import com.netease.buff.core.PersistentConfig
import com.squareup.moshi.Types
import ui.dialog.FormEncoder

/**
 * Data the app keeps across launches beside its settings: the Steam login cookies saved for each
 * Steam account, so that the in-app browser can switch between accounts.
 */
class Persistence {

    companion object {

        /** The saved cookies: Steam id to site URL to cookie name to value. */
        fun steamCookies(): SteamCookies = SteamCookies
    }

    object SteamCookies {

        private const val KEY = "steam_cookies"

        private val type = Types.newParameterizedType(
            Map::class.java, String::class.java,
            Types.newParameterizedType(Map::class.java, String::class.java,
                Types.newParameterizedType(Map::class.java, String::class.java, String::class.java))
        )

        /**
         * The saved cookies, or null when none are saved. Removing or putting an account in the
         * map saves the change.
         */
        @Suppress("UNCHECKED_CAST")
        fun get(): MutableMap<String, Map<String, Map<String, String>>>? {
            val raw = PersistentConfig.getDataSource()[KEY] ?: return null
            val saved = FormEncoder.fromJson(raw, type) as? Map<String, Map<String, Map<String, String>>> ?: return null
            return SavingMap(saved.toMutableMap())
        }

        private fun save(map: Map<String, Map<String, Map<String, String>>>) {
            PersistentConfig.getDataSource()[KEY] = FormEncoder.toJson(map, type)
        }

        private class SavingMap(
            private val map: MutableMap<String, Map<String, Map<String, String>>>
        ) : MutableMap<String, Map<String, Map<String, String>>> by map {

            override fun remove(key: String): Map<String, Map<String, String>>? = map.remove(key).also { save(map) }

            override fun put(key: String, value: Map<String, Map<String, String>>): Map<String, Map<String, String>>? =
                map.put(key, value).also { save(map) }
        }
    }
}
