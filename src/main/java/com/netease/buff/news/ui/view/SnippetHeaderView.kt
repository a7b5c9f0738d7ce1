/*
 * Shows a news snippet's header: the author row, title, IP-location chip, selectable body text,
 * related goods, and either a video or a grid of pictures. bindNews stores the snippet in a field,
 * and the click handlers set up in init read that field when tapped, so they always act on the
 * snippet bound most recently. Pictures flow from bindNews into the nested PicturesAdapter, which
 * a three-span GridLayoutManager lays out. When a snippet has both a video and pictures, only the
 * video is shown.
 */
package com.netease.buff.news.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.model.jumper.ImageGalleryParams
import com.netease.buff.core.model.jumper.VideoPlayerParams
import com.netease.buff.news.model.BuffNews
import com.netease.buff.news.model.NewsPicture
import com.netease.buff.R as CoreR
import com.netease.buff.databinding.PictureItemBinding
import com.netease.buff.databinding.TopicPostDetailHeaderBinding
import decoration.GridSpacingDecoration
import ui.dialog.DialogBuilderHelper
import app.discovery.DiscoveryRelatedGoods
import display.ScreenUtils
import util.dpToPx
import util.getColor
import util.getString
import extensions.hide
import extensions.inflater
import util.launchable
import extensions.setOnClick
import extensions.show
import gallery.GalleryModels
import com.netease.buff.widget.util.share.PictureSource
import com.netease.buff.R
import app.listing.router.ActivityNavigator
import app.listing.router.GoodsRouter
import app.listing.router.ProfileRouter
import app.listing.router.ProfileRouter.ProfileKind
import app.listing.router.ProfileRouter.ProfileTarget
import app.holder.GridPictureViewHolder
import app.holder.SinglePictureViewHolder

class SnippetHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {}

    /**
     * Stays null until bindNews runs; until then the author tap does nothing and the goods tap
     * passes an empty list.
     */
    private var news: BuffNews? = null

    /**
     * Inflated and attached to this view on first access, which happens in init.
     */
    private val binding by lazy { TopicPostDetailHeaderBinding.inflate(LayoutInflater.from(this.context), this, true) }

    private val adapter: PicturesAdapter by lazy { PicturesAdapter(context) }

    /**
     * The three spans match the column count given to GridSpacingDecoration and the division by 3f
     * in onCreateViewHolder.
     */
    private val layoutManager: GridLayoutManager by lazy {
        GridLayoutManager(binding.root.context, 3, GridLayoutManager.VERTICAL, false).apply {
            spanSizeLookup = SpanSizeListener(this@SnippetHeaderView)
        }
    }

    init {
        binding.picsList.apply {
            adapter = this@SnippetHeaderView.adapter
            layoutManager = this@SnippetHeaderView.layoutManager
            addItemDecoration(GridSpacingDecoration(3, dpToPx(resources, 4), dpToPx(resources, 4)))
        }
        binding.relatedGoodsGroup.setOnClick {
            GoodsRouter.launchRelatedGoods(binding.relatedGoodsGroup.context.launchable, news?.goods ?: mutableListOf())
        }
        binding.uploaderClickableArea.setOnClick {
            val news = this.news ?: return@setOnClick
            val userId = news.author.id
            val videos = news.videos

            // Opens the author's videos tab when the snippet has at least one video, and the
            // snippet tab otherwise.
            ProfileRouter.openProfile(binding.root.context.launchable, userId = userId, game = PersistentConfig.currentGame, kind = ProfileKind.SOCIAL, target = if (videos.isNullOrEmpty()) ProfileTarget.SNIPPET else ProfileTarget.VIDEOS, activity = binding.root.context as? BuffActivity)
        }
        binding.content.setTextIsSelectable(true)
        binding.ipLocation.setOnClick {
            // The hint dialog appears only while the first-hint flag is set, and the flag is
            // cleared before the dialog is built.
            if (PersistentConfig.getFirstHintIpLocation2()) {
                PersistentConfig.firstHintIpLocation = false
                DialogBuilderHelper.builder(context).setMessage(getString(CoreR.string.ip_location_first_hint)).setCancelable(true).show()
            }
        }
    }

    fun bindNews(news: BuffNews, authorClickable: Boolean) {
        this.news = news
        // Only clickability changes here; the handler set in init stays attached.
        binding.uploaderClickableArea.isClickable = authorClickable

        binding.uploaderAvatar.bindAvatar(news.author.avatar, news.authorStyle)

        binding.uploaderName.text = news.author.displayName(resources)
        // Falls back to defaultColor when the snippet has no author style.
        binding.uploaderName.setTextColor(getColor(news.authorStyle?.color ?: R.color.defaultColor))

        binding.title.text = news.title

        val ipLocation = news.ipLocation
        if (!ipLocation.isNullOrEmpty()) {
            binding.ipLocation.show()
            binding.ipLocation.text = getString(R.string.ip_location_format, ipLocation)
            // The chip is enabled only while the first-hint flag is still set, so after a rebind
            // it no longer reacts to taps.
            binding.ipLocation.isEnabled = PersistentConfig.getFirstHintIpLocation2()
        } else {
            binding.ipLocation.hide()
        }


        binding.content.text = news.content

        binding.relatedGoodsGroup.bindGoods(news.goods?.map { DiscoveryRelatedGoods.from(it) } ?: emptyList())

        // The sell-order group is hidden for every snippet bound here.
        binding.relatedSellOrderGroup.hide()

        // Elvis chain: a non-empty video list wins, else a non-empty picture list, else both areas
        // are hidden. With 1 video and 3 pictures, only the video shows. The chain stops at the
        // first branch because also returns its non-null list.
        news.videos?.takeIf { it.isNotEmpty() }?.also {
            binding.videoLayout.show()
            binding.picsList.hide()
            bindVideo(news)
        } ?: news.pictures?.takeIf { it.isNotEmpty() }?.also {
            binding.videoLayout.hide()
            binding.picsList.show()
            (binding.picsList.adapter as? PicturesAdapter)?.setNews(news)
        } ?: run {
            binding.videoLayout.hide()
            binding.picsList.hide()
        }

        binding.snippetActions.bindSnippetId(news.id)
    }

    /**
     * Uses only the first video. If its width or height is null, nothing is bound, even though
     * bindNews has already made videoLayout visible.
     */
    fun bindVideo(news: BuffNews) {
        news.videos?.firstOrNull()?.also { video ->
            if (video.width != null && video.height != null) {
                binding.videoLayout.show()
                binding.videoLayout.setOnClick {
                    GoodsRouter.launchVideoPlayer(binding.root.context.launchable, url = video.url, user = news.author, sourceType = news.sourceType.value, newsId = news.id, source = VideoPlayerParams.Source.SNIPPET.value, autoPlay = news.autoPlay ?: false, immersiveModeEnabled = true, allowShare = news.allowShare, deleteEnabled = true, pictureSource = PictureSource.NEWS, shareUrl = news.shareUrl, aspectRatio = video.aspectRatio)
                }
                binding.videoLayout.bindVideo(video.durationSeconds, video.coverUrl, video.url, video.width, video.height)
            }
        }
    }

    /** Plays the snippet's video here, muted, when it has one. */
    fun playVideo() = binding.videoLayout.showVideo()

    /** Stops the video back to its cover. */
    fun stopVideo() = binding.videoLayout.hideVideo()

    /**
     * Feeds the pictures grid: one full-width cell for a lone picture, or square-sized grid cells
     * otherwise.
     */
    class PicturesAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        companion object {}

        private val pictures: MutableList<NewsPicture> = mutableListOf()
        private var news: BuffNews? = null

        // True only when the list holds exactly one picture. It picks the view type for every
        // item.
        private var singleItem: Boolean = false

        fun isSingleItem(): Boolean = singleItem

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val binding = PictureItemBinding.inflate(parent.inflater)
            val rootPaddingHorizontal = dpToPx(context.resources, 12)
            val pictureSpacing = dpToPx(context.resources, 4)
            // With a 1080px screen at density 3: padding 36, spacing 12, so box = 1080 − 72 − 12 −
            // 12 = 984, and each grid cell gets 984 / 3 = 328.
            val pictureBoxSize = ScreenUtils.screenWidth(context) - rootPaddingHorizontal * 2 - pictureSpacing.toFloat() - pictureSpacing
            val actualPictureSize = (pictureBoxSize / 3f).toInt()
            // Opens the gallery over all pictures at the tapped index. It reads pictures and news
            // when tapped, not when the holder is created.
            val openActivity: (position: Int) -> Unit = { position ->
                news?.also { news ->
                    ActivityNavigator.launchImageGallery(parent.context.launchable,
                            pictures.map { GalleryModels.EmojiPreviewParams(it.url) }.toMutableList(), position, user = news.author, newsId = news.id, source = ImageGalleryParams.GallerySourceType.SNIPPET.value, deleteEnabled = true, immersiveModeEnabled = true, pictureSource = PictureSource.NEWS, shareUrl = news.shareUrl)
                }
            }

            return when (viewType) {
                // A lone picture gets the whole box width instead of a third.
                0 -> SinglePictureViewHolder(binding, pictureBoxSize.toInt(), openActivity)
                1 -> GridPictureViewHolder(binding, actualPictureSize, openActivity)
                else -> throw IllegalArgumentException("wrong viewType: $viewType")
            }
        }

        // Replaces the list rather than appending to it. Null pictures become an empty list, and
        // the whole list is redrawn.
        fun setNews(news: BuffNews) {
            pictures.clear()
            pictures.addAll(news.pictures ?: mutableListOf())
            this.news = news
            this@PicturesAdapter.singleItem = pictures.size == 1
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = pictures.size

        // 0: a single full-width picture, 1: pictures laid out in the grid
        override fun getItemViewType(position: Int): Int {
            // Every item shares one type because singleItem describes the whole list.
            return if (!singleItem) 1 else 0
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Holders of any other type are left unbound.
            when (holder) {
                is SinglePictureViewHolder -> holder.bind(pictures[position])
                is GridPictureViewHolder -> holder.bind(position, pictures[position])
            }
        }

    }

}
