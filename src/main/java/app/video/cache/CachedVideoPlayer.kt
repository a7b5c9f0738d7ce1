/*
 * Wraps one VideoPlayer for the player pool and passes settings, listeners and the playback flag
 * straight to it. Its url and error state come from the player itself, and configure attaches the
 * cache settings and listeners before each use.
 */
package app.video.cache

import player.VideoPlayer
import video.CacheConfig
import video.VideoEventListener
import video.VideoStateListener

class CachedVideoPlayer(val player: VideoPlayer) {

    val url: String?
        get() = player.url

    /**
     * Only stored here; nothing in this class reads it.
     */
    var cacheEnabled: Boolean = true

    /** Whether the player's last load failed; such a player is not tried again. */
    val hasError: Boolean
        get() = player.error != null

    /** Whether this playback is counted; see [setPlaybackFlag]. */
    var playbackFlag: Boolean
        get() = player.playbackFlag
        /**
         * The JvmName keeps the property setter from clashing with setPlaybackFlag, which has the
         * same JVM signature.
         */
        @JvmName("assignPlaybackFlag") set(value) = setPlaybackFlag(value)

    fun configure(
        allowCache: Boolean,
        cacheConfig: CacheConfig,
        onVideoEventListener: VideoEventListener,
        onVideoStateChangedListener: VideoStateListener
    ) {
        player.setAllowCache(allowCache)
        player.setCacheConfig(cacheConfig)
        player.setOnVideoEventListener(onVideoEventListener)
        player.setOnVideoStateChangedListener(onVideoStateChangedListener)
    }

    /**
     * The position-to-duration ratio is cut to a whole percent: 9950 of 10000 gives 99, so false,
     * and 10000 gives 100, so true.
     */
    fun isCompleted(): Boolean = ((player.internalPlayer.currentPosition.toFloat() / player.internalPlayer.duration * 100).toInt() == 100)

    fun setPlaybackFlag(value: Boolean) {
        player.setPlaybackFlag(value)
    }
}
