// Stand-in for the video player library's player (player.VideoPlayer). It decodes nothing: it keeps
// the url it is prepared with and its state (ready, playing, volume, position), and while it plays it
// moves its position on the main thread and tells its listeners. A video is as long as its owner says
// (setDuration); a video of unknown length plays on until it is paused. A blank url fails to load.
package player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import video.CacheConfig;
import video.VideoEventListener;
import video.VideoStateListener;

/** Plays one video at a time. */
public class VideoPlayer {
    /** How often a playing player moves its position and reports it, in milliseconds. */
    static final long TICK_MILLIS = 200;
    /** How long loading takes, in milliseconds. */
    static final long LOAD_MILLIS = 100;

    /** The playback clock: where the video is and how long it is. */
    public static class InternalPlayer {
        long currentPosition;
        long duration;

        public long getCurrentPosition() {
            return currentPosition;
        }

        public long getDuration() {
            return duration;
        }
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final InternalPlayer internalPlayer = new InternalPlayer();
    private String url;
    private boolean ready;
    private boolean playing;
    private boolean playbackFlag;
    private boolean allowCache;
    private float volume = 1f;
    private CacheConfig cacheConfig;
    private VideoEventListener eventListener;
    private VideoStateListener stateListener;
    private Exception error;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing || !ready) return;
            InternalPlayer clock = internalPlayer;
            clock.currentPosition += TICK_MILLIS;
            if (clock.duration > 0 && clock.currentPosition >= clock.duration) {
                clock.currentPosition = clock.duration;
                playing = false;
                if (stateListener != null) stateListener.onPlayProgress(1f);
                if (eventListener != null) eventListener.onCompletion();
                return;
            }
            if (stateListener != null && clock.duration > 0) {
                stateListener.onPlayProgress((float) clock.currentPosition / clock.duration);
            }
            handler.postDelayed(this, TICK_MILLIS);
        }
    };

    public VideoPlayer(Context context) {
        this.context = context;
    }

    public String getUrl() {
        return url;
    }

    public InternalPlayer getInternalPlayer() {
        return internalPlayer;
    }

    /** Starts loading [url] from its start; a blank url fails. */
    public void prepare(String url) {
        handler.removeCallbacksAndMessages(null);
        this.url = url;
        ready = false;
        error = null;
        internalPlayer.currentPosition = 0;
        if (eventListener != null) eventListener.onLoadingStart();
        handler.postDelayed(() -> {
            if (url == null || url.trim().isEmpty()) {
                error = new IllegalArgumentException("No video to play");
                playing = false;
                if (eventListener != null) eventListener.onError(error);
                return;
            }
            ready = true;
            if (eventListener != null) eventListener.onReady();
            if (stateListener != null) stateListener.onBufferProgress(1f);
            if (playing) handler.postDelayed(tick, TICK_MILLIS);
        }, LOAD_MILLIS);
    }

    /** The length of the video in milliseconds, as its owner knows it (0: unknown). */
    public void setDuration(long millis) {
        internalPlayer.duration = millis;
    }

    public void setPlaying(boolean playing) {
        boolean started = playing && !this.playing;
        this.playing = playing;
        handler.removeCallbacks(tick);
        if (started && internalPlayer.duration > 0 && internalPlayer.currentPosition >= internalPlayer.duration) {
            internalPlayer.currentPosition = 0;
        }
        if (playing && ready) handler.postDelayed(tick, TICK_MILLIS);
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isReady() {
        return ready;
    }

    /** Why the last load failed, or null. */
    public Exception getError() {
        return error;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public void setAllowCache(boolean allowCache) {
        this.allowCache = allowCache;
    }

    public void setCacheConfig(CacheConfig cacheConfig) {
        this.cacheConfig = cacheConfig;
    }

    public void setOnVideoEventListener(VideoEventListener listener) {
        this.eventListener = listener;
    }

    public void setOnVideoStateChangedListener(VideoStateListener listener) {
        this.stateListener = listener;
    }

    /** Whether the owner counts this playback (a play count is reported for it). */
    public void setPlaybackFlag(boolean value) {
        playbackFlag = value;
    }

    public boolean getPlaybackFlag() {
        return playbackFlag;
    }

    /** Stops and forgets the video; the player can be prepared again. */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        playing = false;
        ready = false;
        url = null;
        internalPlayer.currentPosition = 0;
    }

    /** Stops for good and drops the listeners. */
    public void destroy() {
        release();
        eventListener = null;
        stateListener = null;
    }
}
