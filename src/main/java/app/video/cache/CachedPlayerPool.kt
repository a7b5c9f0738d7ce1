/*
 * Keeps at most two video players keyed by url, creating one when a url is missing and releasing
 * and destroying any player that leaves the cache.
 */
package app.video.cache

import android.util.LruCache
import appcontext.AppContextHolder
import player.VideoPlayer

object CachedPlayerPool {

    private class CachedPlayerLruCache : LruCache<String, CachedVideoPlayer>(2) {
        /**
         * get calls this for a missing url, so getPlayer never returns null and a third url evicts
         * the least recently used player.
         */
        override fun create(key: String): CachedVideoPlayer = CachedVideoPlayer(VideoPlayer(AppContextHolder.get()))

        override fun entryRemoved(evicted: Boolean, key: String, oldValue: CachedVideoPlayer?, newValue: CachedVideoPlayer?) {
            // Runs on eviction, removal or replacement: the old player is released, then
            // destroyed.
            oldValue?.player?.release()
            oldValue?.player?.destroy()
            super.entryRemoved(evicted, key, oldValue, newValue)
        }
    }

    /**
     * Lazy, so the cache and its access to the app context are created only on first use.
     */
    private val poolLazy = lazy { CachedPlayerLruCache() }

    val pool: LruCache<String, CachedVideoPlayer> by poolLazy

    fun getPlayer(url: String): CachedVideoPlayer {
        return pool.get(url)
    }
}
