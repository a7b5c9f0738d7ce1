/*
 * Renders one news snippet in a paged list and sends its taps to profile, share, goods or article
 * screens. Click listeners are wired once in the constructor and read the mutable data and
 * dataPosition fields, so bind must run before any click is handled, and each later bind redirects
 * them to the new item. bind fills the author, title, a spannable body, related goods, the bottom
 * bar, and either the video layout or the picture list. Every click except the author one goes
 * through trackAction.
 */
package news.ui.list

import android.text.SpannableStringBuilder
import android.text.style.CharacterStyle
import news.ArticleNavigator
import com.netease.buff.databinding.NewsSnippetBinding
import com.netease.buff.core.AppContext
import com.netease.buff.core.BuffActivity
import com.netease.buff.news.model.BuffNews
import com.netease.buff.widget.util.share.Share
import com.netease.ps.sparrow.activity.ActivityLaunchable
import app.discovery.DiscoveryRelatedGoods
import app.drawable2.ShapeDrawables
import extensions.appendSpan
import extensions.appendSpans
import extensions.applyClickEffect
import extensions.loadAvatar
import extensions.color
import extensions.invisible
import util.launchable
import utils.lazyInit
import extensions.spToPx
import extensions.string
import ui.dialog.HighlightTextFormatter
import content.ContentType as NewsItemType
import com.netease.buff.news.model.NewsType
import app.paging.PagingViewHolder
import com.netease.buff.R
import com.netease.buff.core.router.NewsRouter
import app.listing.router.GoodsRouter
import app.listing.router.ProfileRouter
import app.listing.router.ProfileRouter.ProfileKind
import app.listing.router.ProfileRouter.ProfileTarget
import com.netease.buff.widget.util.share.PictureSource
import span.TagSpan

class NewsItemViewHolder(
    private val launchable: ActivityLaunchable,
    val binding: NewsSnippetBinding,
    private val parentPageName: String? = null,
    private val allowShowOnTopIcon: Boolean = false,
    private val authorClickable: Boolean = true
) : PagingViewHolder<BuffNews>(binding.root) {

    /**
     * Set by bind; a listener firing before the first bind would read an uninitialized lateinit
     * and throw.
     */
    private lateinit var data: BuffNews
    /**
     * Position from the latest bind, sent as the item index in trackAction reports.
     */
    private var dataPosition: Int = 0

    /**
     * Built once per holder on first use, after the view exists so its resources can be read, then
     * reused on every bind.
     */
    private val backgroundStyle by lazyInit {
        TagSpan(
            ShapeDrawables.createFilledRoundRect(color(R.color.bg_top_in_list_tag)),
            string(R.string.text_top),
            color(R.color.primary_blue),
            binding.root.resources.spToPx(11),
            binding.root.resources.spToPx(7),
            binding.root.resources.spToPx(3)
        )
    }

    init {
        if (authorClickable) {
            binding.uploaderClickableArea.applyClickEffect {
                val userId = data.author.id
                // Authors with an empty id open no profile.
                if (userId.isEmpty()) return@applyClickEffect
                val game = AppContext.currentGame
                val kind = ProfileKind.SOCIAL
                // Items with at least one video open the author's video tab; null or empty videos
                // open the snippet tab.
                val target = if (data.videos.isNullOrEmpty()) ProfileTarget.SNIPPET   else ProfileTarget.VIDEOS
                val context = binding.root.context
                ProfileRouter.openProfile(launchable, userId = userId, game = game, kind = kind, target = target,
                    activity = context as? BuffActivity)
            }
        }
        binding.bottomBar.run {
            setOnShareClick { view ->
                data.shareData?.let {
                    val pictureSource = PictureSource.NEWS
                    Share.share(view, pictureSource, it.title, it.desc, it.thumbnail, it.url)
                    trackAction(ArticleNavigator.ClickSource.SHARE)
                }
            }
            setOnCommentClick {
                NewsRouter.open(launchable,
                    id = data.id,
                    contentType = NewsRouter.ArticleDetailTab.COMMENT,
                    game = AppContext.currentGame)
                trackAction(ArticleNavigator.ClickSource.COMMENT)
            }
        }
        binding.relatedGoodsGroup.applyClickEffect {
            GoodsRouter.openGoods(
                binding.relatedGoodsGroup.context.launchable,
                data.goods ?: ArrayList()
            )
            trackAction(ArticleNavigator.ClickSource.GOODS)
        }
        binding.contentContainer.applyClickEffect {
            NewsRouter.open(launchable,
                id = data.id,
                game = AppContext.currentGame)
            trackAction(ArticleNavigator.ClickSource.TAP)
        }
        binding.contentText.setBackgroundColor(color(R.color.bg_component))
        binding.contentText.maxLines = 6
    }
    override fun bind(position: Int, item: BuffNews) {
        data = item
        this.dataPosition = position
        binding.avatar.loadAvatar(item.author.avatar)
        binding.authorName.setTextColor(color(R.color.text_normal))
        binding.authorName.text = item.author.nickname
        binding.title.text = item.title

        binding.contentText.text = SpannableStringBuilder().apply {
            // isTop is nullable, so only an explicit true shows the pinned tag, and only when the
            // holder allows it.
            if (allowShowOnTopIcon && item.isTop == true) {
                // The tag span draws over a single space; the next plain space separates it from
                // the body text.
                appendSpans(" ", arrayOf<CharacterStyle>(backgroundStyle))
                appendSpan(" ")
            }
            // With no summary the subtitle is shown plain; otherwise subtitle, summary and the
            // highlight color go to HighlightTextFormatter. A null subtitle becomes empty text in
            // both cases.
            if(item.summary.isNullOrEmpty()) {
                appendSpan(item.subtitle ?: "")
            } else {
                appendSpan(HighlightTextFormatter.highlight(
                    item.subtitle ?: "",
                    item.summary!!,
                    color(R.color.highlight)))
            }
        }
        // Reapplied on each bind, matching the value set in the constructor.
        binding.contentText.maxLines = 6
        binding.relatedGoodsGroup.setGoods(
            item.goods?.map { DiscoveryRelatedGoods.from(it) } ?: emptyList()
        )
        // The sell order group is hidden for every news item.
        binding.relatedSellOrderGroup.invisible()
        binding.bottomBar.bind(
            if (item.type == NewsType.VIDEO_SNIPPET) NewsItemType.VIDEO_SNIPPET  else NewsItemType.SNIPPET,
            parentPageName,
            position,
            item.likeCount,
            item.timestamp,
            item.id,
            item.shareData
        )
        // Videos win over pictures: an item with both shows only the video, and whichever view is
        // unused is made invisible.
        if (!item.videos.isNullOrEmpty()) {
            binding.videoLayout.setVideo(item, parentPageName, position)
            binding.picsList.invisible()
        } else {
            binding.picsList.setPictures(
                if (item.type == NewsType.VIDEO_SNIPPET) NewsItemType.VIDEO_SNIPPET  else NewsItemType.SNIPPET,
                item.pictures?: arrayListOf(),
                parentPageName,
                position,
                item.id,
                item.author,
                item.shareData
            )
            binding.videoLayout.invisible()
        }
        binding.extraInfo.setNewsId(item.id)
    }

    // Reports the action together with this item's position on the parent page
    private fun trackAction(action: ArticleNavigator.ClickSource) {
        // Holders created without a parent page name report nothing.
        if (parentPageName == null) return
        ArticleNavigator.reportAction(
            launchable.launchableContext,
            parentPageName,
            dataPosition,
            action
        )
        // Each tracked action sends two reports, the specific action and a plain click, both at
        // the same position.
        ArticleNavigator.reportClick(
            launchable.launchableContext,
            parentPageName,
            dataPosition
        )
    }
}
