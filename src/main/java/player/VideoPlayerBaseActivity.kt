package player

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.video.cache.CachedPlayerPool
import app.video.cache.CachedVideoPlayer
import app.video.cache.VideoCacheConfig
import com.netease.buff.core.BuffActivity
import com.netease.buff.databinding.VideoPlayerBaseBinding
import com.netease.buff.widget.view.BuffLoadingView
import extensions.gone
import extensions.visible
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import video.VideoEventListener
import video.VideoStateListener

/**
 * A full-screen video player: the video of the intent's [EXTRA_URL] on a black screen, its controls
 * (play or pause, progress), a top bar and an action bar that the subclass fills, and a comments
 * panel that slides up from the bottom. The subclass calls [initVideoPlayer] once it knows what it
 * plays; the player comes from [CachedPlayerPool], so a video already loaded inline goes on.
 */
abstract class VideoPlayerBaseActivity : BuffActivity() {

    companion object {
        /** The extra holding the address of the video. */
        const val EXTRA_URL = "url"

        /** The extra saying whether the video starts at once (it does when the extra is absent). */
        const val EXTRA_AUTO_PLAY = "auto_play"
    }

    /** What a touch on the comments panel does to the video under it. */
    enum class TouchAction {
        /** Taps reach the video. */
        NO_ACTION,

        /** The panel is being dragged: the video ignores taps. */
        BOTTOM_BLOCK
    }

    private val baseBinding by lazy { VideoPlayerBaseBinding.inflate(layoutInflater) }

    private var touchAction = TouchAction.NO_ACTION

    private val fullScreen = MutableStateFlow(false)

    private var cachedPlayer: CachedVideoPlayer? = null

    /** The height of the open comments panel: two thirds of the screen. */
    private val panelHeight by lazy { resources.displayMetrics.heightPixels * 2 / 3 }

    /** Whether the video has comments to show in the panel. */
    open fun isCommentEnabled(): Boolean = false

    /** The title shown over the video, or null. */
    open fun videoTitle(): String? = null

    /** The length of the video in milliseconds, when known. */
    open fun videoDurationMillis(): Long? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(baseBinding.root)
        pvTitleRes?.let { title = getString(it) }
        // The panel's content sits one panel height down: scrolled by its height, the open panel shows it.
        commentsPanel().layoutParams = (commentsPanel().layoutParams as FrameLayout.LayoutParams).also { it.height = panelHeight }
        commentsPanel().setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View?, child: View?) {
                child?.translationY = panelHeight.toFloat()
            }

            override fun onChildViewRemoved(parent: View?, child: View?) {}
        })
        baseBinding.videoControlView.playButton.setOnClickListener { togglePlaying() }
        baseBinding.videoTapArea.setOnClickListener {
            if (touchAction == TouchAction.NO_ACTION) togglePlaying()
        }
    }

    /**
     * Loads the video of the intent's [EXTRA_URL] on the pool's player of that address, and plays it
     * with sound unless [EXTRA_AUTO_PLAY] says it waits for the play button.
     */
    fun initVideoPlayer() {
        val url = intent.getStringExtra(EXTRA_URL).orEmpty()
        baseBinding.videoTitle.text = videoTitle()
        val cached = CachedPlayerPool.getPlayer(url)
        cached.configure(true, VideoCacheConfig.defaultOptions(), eventListener, stateListener)
        videoDurationMillis()?.let { cached.player.setDuration(it) }
        baseBinding.videoControlView.reset()
        baseBinding.videoPlayerView.setLightPlayer(cached.player)
        baseBinding.videoPlayerView.setPlayerVolume(1f)
        cachedPlayer = cached
        if (cached.url != url) {
            baseBinding.videoPlayerView.prepare(this, url)
        }
        cached.playbackFlag = true
        setPlaying(intent.getBooleanExtra(EXTRA_AUTO_PLAY, true))
    }

    /** Whether the video plays now. */
    fun isPlaying(): Boolean = baseBinding.videoPlayerView.isPlaying

    private fun setPlaying(playing: Boolean) {
        baseBinding.videoPlayerView.setPlaying(playing)
        baseBinding.videoControlView.setPlaying(playing)
    }

    private fun togglePlaying() {
        if (cachedPlayer != null) setPlaying(!isPlaying())
    }

    fun setTouchAction(action: TouchAction) {
        touchAction = action
    }

    fun loadingView(): BuffLoadingView = baseBinding.loadingView

    fun topBarContainer(): ViewGroup = baseBinding.topBarContainer

    fun actionBarContainer(): ViewGroup = baseBinding.actionBarContainer

    /** The comments panel, which the subclass fills. */
    fun commentsPanel(): ViewGroup = baseBinding.commentsPanel

    fun commentsPanelHeight(): Int = panelHeight

    fun isCommentsPanelExpanded(): Boolean = commentsPanel().visibility == View.VISIBLE

    fun showCommentsPanel() {
        commentsPanel().visible()
        commentsPanel().scrollTo(0, panelHeight)
    }

    fun hideCommentsPanel() {
        commentsPanel().gone()
    }

    /** A drag of the panel ended: dragged down by more than a third it closes, else it opens again. */
    fun onCommentsPanelReleased() {
        if (commentsPanel().scrollY < panelHeight * 2 / 3) hideCommentsPanel() else showCommentsPanel()
    }

    /** Whether the video fills the screen in landscape, as it changes. */
    fun fullScreenFlow(): StateFlow<Boolean> = fullScreen

    fun toggleFullScreen() {
        fullScreen.value = !fullScreen.value
        requestedOrientation = if (fullScreen.value) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onPause() {
        super.onPause()
        if (cachedPlayer != null) setPlaying(false)
    }

    override fun onDestroy() {
        baseBinding.videoPlayerView.release()
        super.onDestroy()
    }

    private val eventListener = object : VideoEventListener() {
        override fun onLoadingStart() {
            loadingView().showLoading()
        }

        override fun onReady() {
            loadingView().hideLoadingImmediately()
        }

        override fun onError(exception: Exception) {
            loadingView().setFailed(exception.message.orEmpty())
            baseBinding.videoControlView.setPlaying(false)
        }

        override fun onCompletion() {
            baseBinding.videoControlView.setPlaying(false)
        }
    }

    private val stateListener = object : VideoStateListener() {
        override fun onBufferProgress(progress: Float) {
            baseBinding.videoControlView.setSeekBarBufferProgress((progress * 100).toInt())
        }

        override fun onPlayProgress(progress: Float) {
            baseBinding.videoControlView.setSeekBarProgress((progress * 100).toInt())
        }
    }
}
