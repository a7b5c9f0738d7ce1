/*
 * Shows a video feed item as a sized cover image that, when tapped, plays the clip inline and
 * muted, using a player taken from CachedPlayerPool by url. bindVideo sizes the frame from the
 * video's orientation and returns the view to the cover state. showVideo swaps the cover for the
 * player, and hideVideo swaps back and releases the player. Both share the videoShowing flag, so
 * each acts only on a real state change. Listener events drive the spinner, fall back to the cover
 * on error, completion or stalled loading, and feed the seek bar.
 */
package com.netease.buff.discovery_ui.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import app.video.cache.CachedPlayerPool
import app.video.cache.VideoCacheConfig
import com.netease.buff.widget.view.BuffLoadingView
import com.netease.buff.widget.view.RatioImageView
import com.netease.buff.databinding.DiscoveryVideoViewBinding
import display.ScreenUtils
import extensions.dp
import extensions.drawable
import extensions.findBuffActivity
import extensions.gone
import kotlinx.coroutines.launch
import extensions.launchOnMain
import extensions.setOnClick
import app.listing.router.GoodsRouter
import com.netease.buff.news.model.BuffNews
import util.launchable
import extensions.loadImage
import extensions.visible
import image.BannerImageCallback
import video.VideoEventListener
import video.VideoStateListener as VideoStateChangedListener
import com.netease.buff.R
import ui.dialog.DelayHelper
import ui.dialog.HighlightTextFormatter
import ui.dialog.ImageUrlResolver

/**
 * 发现 video
 */
class DiscoveryVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Passing this as parent with no attach flag inflates the layout straight into this frame.
     */
    private val binding by lazy { DiscoveryVideoViewBinding.inflate(LayoutInflater.from(context), this) }

    private var videoUrl: String? = null

    private val margin by lazy { resources.dp(4) }

    /**
     * Width available to the cover: screen width less 12 dp on each side.
     */
    private val maxImageWidth by lazy {
        ScreenUtils.screenWidth(context) - resources.dp(12) * 2
    }

    private fun loadCover(imageWidth: Int, imageHeight: Int, url: String, imageView: RatioImageView) {
        // Only the second element of the resolver's pair, the url to load, is used.
        val resolvedUrl = ImageUrlResolver.resolve(url, false, imageWidth, imageHeight, false).second

        imageView.loadImage(
            resolvedUrl,
            BannerImageCallback(drawable(R.drawable.placeholder)),
            crossFade = false,
            fitSize = true,
            width = imageWidth,
            height = imageHeight,
            animate = false,
        )
    }

    fun bindVideo(
        durationSeconds: Float,
        coverUrl: String,
        videoUrl: String,
        width: Int?,
        height: Int?,
    ) {
        if (this.videoUrl != videoUrl) {
            this.videoUrl = videoUrl
        }

        binding.root.visible()

        binding.videoDuration.text = HighlightTextFormatter.formatDuration(durationSeconds.toLong() * 1000)
        // The control view is reset and made inert: with hidden buttons, and a seek bar listener
        // that returns true and consumes every touch, the inline player cannot be seeked or
        // controlled.
        binding.controlView.reset()
        binding.controlView.hideButtons()
        binding.controlView.isEnabled = false
        binding.controlView.isClickable = false
        binding.controlView.seekBar.setOnTouchListener { _, _ -> true }

        val dstWidth: Int
        val dstHeight: Int
        // Only a known width greater than the height counts as landscape; missing sizes or square
        // videos take the portrait branch.
        if (height != null && width != null && height < width) {
            // horizontal
            binding.videoCoverImage.setAspectRatio(1.7777778f)
            dstWidth = maxImageWidth
            dstHeight = binding.videoCoverImage.heightForWidth(dstWidth)
        } else {
            // vertical
            binding.videoCoverImage.setAspectRatio(0.75f)
            // Spans two of three equal columns plus the one gap between them. For example, with
            // maxImageWidth 1056 and margin 12: (1056 − 24) / 3 = 344, then 344 × 2 + 12 = 700.
            dstWidth = ((maxImageWidth.toFloat() - margin - margin) / 3).toInt() * 2 + margin
            dstHeight = binding.videoCoverImage.heightForWidth(dstWidth)
        }

        (binding.root.layoutParams.also {
            it.width = dstWidth
            it.height = dstHeight
        }).let {
            binding.root.layoutParams = it
        }
        loadCover(dstWidth, dstHeight, coverUrl, binding.videoCoverImage)
        // Puts a rebound view back into the cover state; it does nothing unless a video was
        // showing.
        hideVideo()
    }

    /**
     * True between a successful showVideo and the next hideVideo; the click handler and both show
     * and hide methods branch on it.
     */
    private var videoShowing: Boolean = false

    /**
     * Shows the first video of the feed row [news] (row [position] of the page [pageName]) as its
     * cover: a tap plays it here, muted, and a tap on the playing video opens it full screen.
     */
    @Suppress("UNUSED_PARAMETER")
    fun setVideo(news: BuffNews, pageName: String?, position: Int) {
        // Items without videos are left unbound.
        val video = news.videos?.firstOrNull() ?: return
        bindVideo(video.durationSeconds, video.coverUrl, video.url, video.width, video.height)
        // The first tap plays inline. A tap while the video is showing opens the full player. If
        // showVideo bails out, the flag stays false, so later taps retry inline play.
        setOnClick {
            if (!videoShowing) {
                showVideo()
            } else {
                GoodsRouter.launchVideoPlayer(context.launchable, url = video.url, user = news.author, sourceType = news.sourceType.value,
                    newsId = news.id, autoPlay = true, title = news.title, duration = video.durationSeconds)
            }
        }
    }

    fun hideVideo() {
        if (!videoShowing) {
            return
        }
        videoShowing = false
        binding.loadingView.stopLoading()
        binding.videoCoverImage.visible()
        binding.videoDuration.visible()
        binding.videoPlayIcon.visible()
        binding.videoPlayer.gone()
        binding.controlView.gone()
        binding.videoPlayer.setPlaying(false)
        // Releasing here means the next showVideo must reattach a player from the pool.
        binding.videoPlayer.release()
    }

    fun showVideo() {
        val activity = context.findBuffActivity ?: return
        val url = videoUrl ?: return
        // The pooled player's error state is checked before the showing flag, so a failed url is
        // never shown.
        val cached = CachedPlayerPool.getPlayer(url)
        if (cached.hasError) {
            return
        }
        if (videoShowing) {
            return
        }
        videoShowing = true
        binding.videoCoverImage.gone()
        binding.videoDuration.gone()
        binding.videoPlayIcon.gone()
        binding.videoPlayer.visible()
        binding.controlView.visible()
        cached.configure(true, VideoCacheConfig.defaultOptions(), onVideoEventListener, onVideoStateChangedListener)
        binding.videoPlayer.setLightPlayer(cached.player)
        // Inline playback is always muted.
        binding.videoPlayer.setPlayerVolume(0.0f)
        cached.playbackFlag = true

        // A pooled player on another url must prepare this one. If it already holds this url, no
        // prepare is issued: after 700 ms onReady is called by hand to lay out the controls and
        // stop the spinner, and playback follows cacheEnabled.
        if (cached.url != url) {
            binding.videoPlayer.prepare(activity, url)
            binding.videoPlayer.setPlaying(true)
        } else {
            launchOnMain {
                DelayHelper.delay(700L)
                onVideoEventListener.onReady()
                binding.videoPlayer.setPlaying(cached.cacheEnabled)
            }
        }
    }

    /**
     * Aligns the control view with the visible video area inside the frame, using the media's own
     * size.
     */
    private fun layoutVideoToFit() {
        var left = 0
        var right = 0
        var top = 0
        val containerWidth = width
        val containerHeight = height
        val videoWidth = binding.videoPlayer.mediaSourceWidth
        val videoHeight = binding.videoPlayer.mediaSourceHeight
        if (videoWidth == 0 || videoHeight == 0) {
            // nothing to do
        } else if (containerHeight * videoWidth <= containerWidth * videoHeight) {
            // The frame is relatively wider than the video, so the video fills the height and the
            // spare width becomes left and right margins; right takes the remainder so an odd
            // pixel is not lost.
            val ofWidth: Int = containerHeight * videoWidth / videoHeight
            val horizontalPadding = (containerWidth - ofWidth) / 2
            left = horizontalPadding
            right = containerWidth - ofWidth - horizontalPadding
        } else {
            // Otherwise the video fills the width. For example, a 700×525 frame with 1920×1080
            // media gives 700 × 1080 / 1920 = 393 in height and top = (525 − 393) / 2 = 66.
            val ofHeight: Int = containerWidth * videoHeight / videoWidth
            val verticalPadding = (containerHeight - ofHeight) / 2
            top = verticalPadding
        }

        (binding.controlView.layoutParams as ViewGroup.MarginLayoutParams).also {
            // Lifts the controls above the bottom band by the same amount as the top band, plus 20
            // dp.
            it.bottomMargin = resources.dp(20) + top
            it.leftMargin = left
            it.rightMargin = right
        }.let {
            binding.controlView.layoutParams = it
        }
    }

    private val onVideoEventListener by lazy {
        object : VideoEventListener() {

            override fun onReady() {
                // Posted so the layout runs after the frame has a measured width and height.
                post(::layoutVideoToFit)
                binding.loadingView.stopLoading()
            }

            override fun onBuffering() {
                // Buffering while the spinner is still in its loading state gives up and falls
                // back to the cover.
                if (binding.loadingView.state == BuffLoadingView.State.LOADING) {
                    binding.loadingView.stopLoading()
                    hideVideo()
                }
            }

            override fun onError(exception: Exception) {
                hideVideo()
            }

            override fun onCompletion() {
                hideVideo()
            }

            override fun onLoadingStart() {
                binding.loadingView.startLoading()
            }
        }
    }

    private val onVideoStateChangedListener by lazy {
        object : VideoStateChangedListener() {
            override fun onBufferProgress(progress: Float) {
                // Progress is scaled by 100 and truncated, so 0.456 becomes 45.
                binding.controlView.setSeekBarBufferProgress((progress * 100).toInt())
            }

            override fun onPlayProgress(progress: Float) {
                binding.controlView.setSeekBarProgress((progress * 100).toInt())
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Playback stops and the player is released whenever the view leaves the window.
        binding.videoPlayer.setPlaying(false)
        binding.videoPlayer.release()
        super.onDetachedFromWindow()
    }
}
