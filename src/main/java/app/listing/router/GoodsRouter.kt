package app.listing.router

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.netease.buff.core.BaseFragment
import com.netease.buff.core.model.jumper.VideoPlayerParams
import com.netease.buff.market.model.BasicUser
import com.netease.buff.market.model.MarketGoodsPreviewItem
import com.netease.buff.widget.util.share.PictureSource
import com.netease.ps.sparrow.activity.ActivityLaunchable
import com.squareup.moshi.Types
import ui.dialog.FormEncoder
import player.VideoPlayerBaseActivity
import java.io.Serializable

/** Opens the goods a post, news snippet or user show names. */
object GoodsRouter {

    private const val RELATED_GOODS_ACTIVITY = "com.netease.buff.discovery.finder.ui.activity.DiscoveryFinderRelatedGoodsActivity"

    private const val RELATED_GOODS_FRAGMENT = "com.netease.buff.discovery.finder.ui.activity.DiscoveryFinderRelatedGoodsFragment"

    private const val RECOMMEND_FRAGMENT = "app.recommend.GoodsRecommendFragment"

    private const val VIDEO_PLAYER_ACTIVITY = "com.netease.buff.discovery.finder.ui.activity.DiscoveryFinderVideoPlayerActivity"

    private const val FINDER_FRAGMENT = "com.netease.buff.discovery.finder.ui.activity.DiscoveryFinderFragment"

    private val listType = Types.newParameterizedType(List::class.java, MarketGoodsPreviewItem::class.java)

    /**
     * The argument (extra "_arg") of the related-goods page: the goods, kept as JSON; and of the
     * video player: the video's author ([user]), the item it belongs to ([targetId], of the
     * [VideoPlayerParams.Type] value [type] and the news type [newsType]), whether its comments are
     * offered ([hasComments], [showComments], filed under [commentSource]) and how many there are,
     * its [title], length in seconds ([duration]), whether the user [liked] it and its share data.
     * The player loads what is missing of the item.
     */
    class Args(
        private val goodsJson: String = "[]",
        private val userJson: String? = null,
        val targetId: String? = null,
        val type: String? = null,
        val hasComments: Boolean = false,
        val commentSource: String? = null,
        val title: String? = null,
        val duration: Float? = null,
        val showComments: Boolean = false,
        val liked: Boolean = false,
        val shareDataJson: String? = null,
        val commentCount: Long = 0,
        val newsType: String? = null
    ) : Serializable {
        @Suppress("UNCHECKED_CAST")
        fun items(): List<MarketGoodsPreviewItem> =
            FormEncoder.fromJson(goodsJson, listType) as? List<MarketGoodsPreviewItem> ?: emptyList()

        val user: BasicUser? get() = userJson?.let { FormEncoder.fromJson(it, BasicUser::class.java) }
    }

    /** Opens the page listing [goods], the goods a post names; nothing happens without an [activity]. */
    fun openRelatedGoods(activity: Activity?, goods: List<MarketGoodsPreviewItem>) {
        activity ?: return
        val intent = Intent().apply {
            component = ComponentName(activity, RELATED_GOODS_ACTIVITY)
            putExtra("_arg", Args(FormEncoder.toJson(goods)))
        }
        activity.startActivity(intent)
    }

    /** The list of [goods] that the related-goods page shows. */
    fun createRepository(goods: List<MarketGoodsPreviewItem>): Fragment {
        val fragment = Class.forName(RELATED_GOODS_FRAGMENT).getDeclaredConstructor().newInstance() as Fragment
        fragment.arguments = bundleOf("_arg" to Args(FormEncoder.toJson(goods)))
        return fragment
    }

    /**
     * The goods page's recommendations tab: goods recommended for the goods [goodsId] of the
     * current game, reported as coming from [source].
     */
    fun relatedNews(goodsId: String, source: String): BaseFragment = recommendations(goodsId, source, game = null)

    /** Same as [relatedNews], for the goods [goodsId] of the game [game]. */
    fun relatedNewsForGame(goodsId: String, source: String, game: String): BaseFragment = recommendations(goodsId, source, game)

    private fun recommendations(goodsId: String, source: String, game: String?): BaseFragment {
        val fragment = Class.forName(RECOMMEND_FRAGMENT).getDeclaredConstructor().newInstance() as BaseFragment
        fragment.arguments = bundleOf("goods_id" to goodsId, "source" to source, "game" to game)
        return fragment
    }

    /** Same as [openGoods]. */
    fun launchRelatedGoods(launchable: ActivityLaunchable, goods: List<MarketGoodsPreviewItem>) = openGoods(launchable, goods)

    /**
     * Plays the video at [url] full screen: the video of the item [newsId] (of the
     * [VideoPlayerParams.Type] value [sourceType]) by [user], with the item's comments filed under
     * [source]; it starts at once with [autoPlay]. The player shares what the item's own share data
     * offer and shows the picture as it comes, so [allowShare], [immersiveModeEnabled],
     * [deleteEnabled], [pictureSource], [shareUrl] and [aspectRatio], the gallery's options, change
     * nothing here.
     */
    @Suppress("UNUSED_PARAMETER")
    fun launchVideoPlayer(
        launchable: ActivityLaunchable, url: String, user: BasicUser? = null, sourceType: String? = null, newsId: String? = null,
        source: String? = null, autoPlay: Boolean = true, immersiveModeEnabled: Boolean = false, allowShare: Boolean = true,
        deleteEnabled: Boolean = false, pictureSource: PictureSource? = null, shareUrl: String? = null, aspectRatio: Float? = null,
        title: String? = null, duration: Float? = null
    ) {
        launchable.startLaunchableActivity(videoPlayerIntent(launchable.launchableContext, url, user, sourceType, newsId, source, autoPlay, title, duration), null)
    }

    /** The intent of [launchVideoPlayer]. */
    fun videoPlayerIntent(
        context: Context, url: String, user: BasicUser? = null, sourceType: String? = null, newsId: String? = null, source: String? = null,
        autoPlay: Boolean = true, title: String? = null, duration: Float? = null
    ): Intent {
        val args = Args(
            userJson = user?.let { FormEncoder.toJson(it) }, targetId = newsId, type = sourceType, hasComments = newsId != null,
            commentSource = source, title = title, duration = duration, showComments = newsId != null
        )
        return Intent().apply {
            component = ComponentName(context, VIDEO_PLAYER_ACTIVITY)
            putExtra("_arg", args)
            putExtra(VideoPlayerBaseActivity.EXTRA_URL, url)
            putExtra(VideoPlayerBaseActivity.EXTRA_AUTO_PLAY, autoPlay)
        }
    }

    /** Same as [openRelatedGoods], from a feed row. */
    fun openGoods(launchable: ActivityLaunchable, goods: List<MarketGoodsPreviewItem>) {
        val intent = Intent().apply {
            component = ComponentName(launchable.launchableContext, RELATED_GOODS_ACTIVITY)
            putExtra("_arg", Args(FormEncoder.toJson(goods)))
        }
        launchable.startLaunchableActivity(intent, null)
    }

    /**
     * The discovery feed as a list page: with [showBanner] the banners head it; [searchText]
     * narrows it, [pageSource] names the page for tracking.
     */
    fun newFinderFragment(showBanner: Boolean, searchText: String = "", pageSource: String? = null): Fragment {
        val fragment = Class.forName(FINDER_FRAGMENT).getDeclaredConstructor().newInstance() as Fragment
        fragment.arguments = bundleOf("showBanner" to showBanner, "searchText" to searchText, "pageSource" to pageSource)
        return fragment
    }
}
