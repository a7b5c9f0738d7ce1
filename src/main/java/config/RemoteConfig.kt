package config

import appcontext.AppContextHolder
import java.io.File

/**
 * Config files the server hands out (such as the goods filter config of each language), kept in
 * the app's files so they outlive the process. A file is named by its key's [RemoteConfigKey.url]
 * with the language code in place of `%s`.
 */
object RemoteConfig {

    /** The config files there are; [url] names the stored file. */
    enum class RemoteConfigKey(val url: String) {
        GOODS_FILTERS_BY_LANG("goods_filter_config_%s.json")
    }

    private fun file(name: String): File =
        File(File(AppContextHolder.get().filesDir, "remote_config"), name.replace('/', '_'))

    /** The stored content of [name], or null when nothing was stored. */
    fun load(name: String): ByteArray? {
        val file = file(name)
        return if (file.isFile) file.readBytes() else null
    }

    /** Stores [bytes] as the content of [name]. */
    fun save(name: String, bytes: ByteArray) {
        val file = file(name)
        file.parentFile?.mkdirs()
        file.writeBytes(bytes)
    }
}
