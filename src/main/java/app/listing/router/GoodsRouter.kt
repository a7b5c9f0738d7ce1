package app.listing.router

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.netease.buff.core.BaseFragment
import com.netease.buff.market.model.MarketGoodsPreviewItem
import com.netease.ps.sparrow.activity.ActivityLaunchable
import com.squareup.moshi.Types
import ui.dialog.FormEncoder
import java.io.Serializable

/** Opens the goods a post, news snippet or user show names. */
object GoodsRouter {

    private const val RELATED_GOODS_ACTIVITY = "com.netease.buff.discovery.finder.ui.activity.DiscoveryFinderRelatedGoodsActivity"

    private const val RELATED_GOODS_FRAGMENT = "com.netease.buff.discovery.finder.ui.activity.DiscoveryFinderRelatedGoodsFragment"

    private const val RECOMMEND_FRAGMENT = "app.recommend.GoodsRecommendFragment"

    private const val FINDER_FRAGMENT = "com.netease.buff.discovery.finder.ui.activity.DiscoveryFinderFragment"

    private val listType = Types.newParameterizedType(List::class.java, MarketGoodsPreviewItem::class.java)

    /** The related-goods page's argument (extra "_arg"): the goods, kept as JSON. */
    class Args(private val goodsJson: String) : Serializable {
        @Suppress("UNCHECKED_CAST")
        fun items(): List<MarketGoodsPreviewItem> =
            FormEncoder.fromJson(goodsJson, listType) as? List<MarketGoodsPreviewItem> ?: emptyList()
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
