package app.listing.router

import android.app.Activity
import android.content.Intent
import com.netease.buff.core.PersistentConfig
import com.netease.buff.market.model.MarketGoods
import com.netease.ps.sparrow.activity.ActivityLaunchable
import java.io.Serializable

/**
 * The way from a user show to its author's page, and the arguments the user show publishing
 * screens are opened with.
 */
object UserProfileNavigator {

    /** The extra that carries the publishing screen's goods, as JSON bytes. */
    private const val EXTRA_GOODS = "goods"

    /**
     * What a user show publishing screen is opened with: the game and, when the show is about
     * one item, its goods id.
     */
    data class ArgHolder(val gameId: String, val goodsId: String? = null) : Serializable

    /** Opens the page of the user show's author [userId] on the shows tab. */
    fun openProfile(activity: Activity?, userId: String) {
        val launchable = activity as? ActivityLaunchable ?: return
        ProfileRouter.openProfile(
            launchable,
            userId = userId,
            game = PersistentConfig.currentGame,
            kind = ProfileRouter.ProfileKind.SOCIAL,
            target = ProfileRouter.ProfileTarget.SHOWS,
            activity = activity as? androidx.lifecycle.LifecycleOwner
        )
    }

    /** The goods a publishing screen was opened for, when any. */
    fun goodsFrom(intent: Intent?): MarketGoods? =
        intent?.getByteArrayExtra(EXTRA_GOODS)?.let { MarketGoods.fromJsonBytes(it) }
}
