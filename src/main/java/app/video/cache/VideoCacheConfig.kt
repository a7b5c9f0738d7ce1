/*
 * Supplies the one video cache setting: a limit of 512 MB in a folder under the app's cache
 * directory.
 */
package app.video.cache

import appcontext.AppContextHolder
import video.CacheConfig
import java.io.File

object VideoCacheConfig {

    private val cacheDirectoryLazy = lazy { File(AppContextHolder.get().cacheDir, "buff_video_cache") }
    /**
     * The directory is resolved on first read, which is when cacheConfig is built as this object
     * initializes.
     */
    val cacheDirectory: File
        get() = cacheDirectoryLazy.value

    // 512 MB
    val cacheConfig: CacheConfig = CacheConfig(cacheDirectory, 512 * 1024 * 1024L)

    /** The cache settings the players use: [cacheConfig]. */
    fun defaultOptions(): CacheConfig = cacheConfig
}
