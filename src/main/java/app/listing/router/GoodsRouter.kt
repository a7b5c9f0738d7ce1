package app.listing.router

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.netease.buff.market.model.MarketGoodsPreviewItem
import com.netease.ps.sparrow.activity.ActivityLaunchable
import com.squareup.moshi.Types
import ui.dialog.FormEncoder
import java.io.Serializable

/** Opens the goods a post, news snippet or user show names. */
object GoodsRouter {

    private const val RELATED_GOODS_ACTIVITY = "com.netease.buff.discovery.finder.ui.activity.DiscoveryFinderRelatedGoodsActivity"

    private const val RELATED_GOODS_FRAGMENT = "com.netease.buff.discovery.finder.ui.activity.DiscoveryFinderRelatedGoodsFragment"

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

    /** Same as [openRelatedGoods], from a feed row. */
    fun openGoods(launchable: ActivityLaunchable, goods: List<MarketGoodsPreviewItem>) {
        val intent = Intent().apply {
            component = ComponentName(launchable.launchableContext, RELATED_GOODS_ACTIVITY)
            putExtra("_arg", Args(FormEncoder.toJson(goods)))
        }
        launchable.startLaunchableActivity(intent, null)
    }
}
