package app.listing.router

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.netease.ps.sparrow.activity.ActivityLaunchable
import java.io.Serializable

/**
 * Opens the CS:GO collections screens: the collections list and the goods related to a container.
 */
object CollectionNavigator {

    /** Which goods of a container to list; [value] goes out as "unusual_only". */
    enum class SearchScope(val value: String) {
        ALL("0"),
        ONLY_UNUSUAL("1")
    }

    /**
     * The related-items screen's argument, sent under "_arg": the container (or goods) [id], whether it is a
     * container, its type, a title to show instead of the default one, whether the overview entry is shown,
     * and the [scope].
     */
    data class SearchParams(
        val id: String,
        val isContainer: Boolean,
        val containerType: String?,
        val customTitle: String?,
        val showOverview: Boolean = true,
        val scope: SearchScope = SearchScope.ALL
    ) : Serializable

    /** The related-collections screen's argument: the goods whose collections are listed. */
    data class RelatedGoodsArgs(val goodsId: String, val goodsName: String?) : Serializable

    private const val RELATED_ITEMS_ACTIVITY = "com.netease.buff.csgo.collections.ui.relatedGoods.MarketGoodsRelatedItemsActivity"
    private const val COLLECTIONS_ACTIVITY = "com.netease.buff.csgo.collections.ui.CsgoCollectionsActivity"

    /** Lists the goods of the container a collection entry names. */
    fun openSearch(launchable: ActivityLaunchable, params: SearchParams, requestCode: Int? = null) =
        openRelatedItems(launchable, params, requestCode)

    /** Lists the goods related to [params]'s id. */
    fun openRelatedItems(launchable: ActivityLaunchable, params: SearchParams, requestCode: Int? = null) {
        launchable.startLaunchableActivity(
            Intent().setComponent(ComponentName(launchable.launchableContext, RELATED_ITEMS_ACTIVITY)).putExtra("_arg", params),
            requestCode
        )
    }

    /** Opens the collections list. */
    fun openCollection(context: Context) {
        val intent = Intent().setComponent(ComponentName(context, COLLECTIONS_ACTIVITY))
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
