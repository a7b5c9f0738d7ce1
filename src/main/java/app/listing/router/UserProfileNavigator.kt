package app.listing.router

import android.app.Activity
import android.content.Intent
import com.netease.buff.core.PersistentConfig
import com.netease.buff.market.model.MarketGoods
import com.netease.ps.sparrow.activity.ActivityLaunchable
import androidx.core.os.bundleOf
import com.netease.buff.core.BaseFragment
import com.netease.buff.usershow.UserShowThumbnailsFragment
import router.UserShowRouter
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

    /** Whose user shows a list shows: those about a goods, or those on a user's page. */
    enum class Type(val mode: UserShowRouter.UserShowThumbnailMode) {
        GOODS(UserShowRouter.UserShowThumbnailMode.GOODS),
        USER_PAGE(UserShowRouter.UserShowThumbnailMode.USER_PAGE)
    }

    /**
     * The user-show list of game [game] for [type]: for [Type.GOODS] the shows about the goods
     * [goodsBytes] (its JSON bytes), first sorted by [sortOrder] (the default order when null).
     */
    fun userShow(game: String, goodsBytes: ByteArray?, type: Type, sortOrder: String?): BaseFragment =
        UserShowThumbnailsFragment().apply {
            arguments = bundleOf("_arg" to UserShowRouter.UserShowThumbnailArgs(type.mode, publisherId = "", goodsBytes = goodsBytes, gameId = game, sortOrder = sortOrder))
        }

    /** The goods a publishing screen was opened for, when any. */
    fun goodsFrom(intent: Intent?): MarketGoods? =
        intent?.getByteArrayExtra(EXTRA_GOODS)?.let { MarketGoods.fromJsonBytes(it) }
}
