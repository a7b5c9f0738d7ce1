package router

import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf
import ui.dialog.FormEncoder
import androidx.fragment.app.Fragment
import app.listing.router.UserProfileNavigator
import com.netease.buff.market.model.MarketGoods
import java.io.Serializable

/**
 * Builds the user-show lists and opens the user-show publishing screens.
 */
object UserShowRouter {

    /** Where a user-show list is shown: under a goods, or on a user's page. */
    enum class UserShowThumbnailMode {
        GOODS,
        USER_PAGE
    }

    /** The page that asks for a user-show list. */
    enum class Source(val mode: UserShowThumbnailMode) {
        USER_PAGE(UserShowThumbnailMode.USER_PAGE)
    }

    /**
     * The list's argument, stored under "_arg": where it is shown, whose shows it lists
     * ([publisherId]), the goods they are about (as JSON bytes), the game and the games the user can
     * switch to, whether the filter bar is on, and the initial sort order.
     */
    data class UserShowThumbnailArgs(
        val mode: UserShowThumbnailMode,
        val publisherId: String,
        val goodsBytes: ByteArray? = null,
        val gameId: String? = null,
        val gameIds: ArrayList<String> = arrayListOf(),
        val filterEnabled: Boolean = true,
        val sortOrder: String? = null
    ) : Serializable

    private const val THUMBNAILS_FRAGMENT = "com.netease.buff.usershow.UserShowThumbnailsFragment"
    private const val DOTA2_PUBLISH_ACTIVITY = "com.netease.buff.usershow.publish.UserShowDota2PublishActivity"
    private const val CSGO_PUBLISH_ACTIVITY = "com.netease.buff.usershow.publish.UserShowCSGOPublishActivity"

    /** The shows of user [userId] in game [gameId], for [source]. */
    fun showsFragment(gameId: String, source: Source, userId: String, gameIds: List<String>): Fragment {
        val fragment = Class.forName(THUMBNAILS_FRAGMENT).getDeclaredConstructor().newInstance() as Fragment
        fragment.arguments = bundleOf("_arg" to UserShowThumbnailArgs(source.mode, userId, gameId = gameId, gameIds = ArrayList(gameIds)))
        return fragment
    }

    /** Publishes a Dota 2 show, about the goods in [goodsJson] when given. */
    fun routePublishPrimary(fragment: Fragment, goodsJson: String? = null, gameId: String, requestCode: Int) =
        publish(fragment, DOTA2_PUBLISH_ACTIVITY, goodsJson, gameId, requestCode)

    /** Publishes a CS:GO show about the goods in [goodsJson]. */
    fun routePublishSecondary(fragment: Fragment, goodsJson: String? = null, gameId: String, requestCode: Int) =
        publish(fragment, CSGO_PUBLISH_ACTIVITY, goodsJson, gameId, requestCode)

    /** Publishes a show of another game, which files it under categories as CS:GO does. */
    fun routePublishDefault(fragment: Fragment, goodsJson: String? = null, gameId: String, requestCode: Int) =
        publish(fragment, CSGO_PUBLISH_ACTIVITY, goodsJson, gameId, requestCode)

    /** The publishing screen of game [gameId] with no goods: Dota 2's own, the CS:GO one for the others. */
    fun publishIntent(context: Context, gameId: String): Intent =
        Intent().setClassName(context, if (gameId == "dota2") DOTA2_PUBLISH_ACTIVITY else CSGO_PUBLISH_ACTIVITY)
            .putExtra("_arg", UserProfileNavigator.ArgHolder(gameId))

    /**
     * Starts the publishing screen [className] for a result under [requestCode]; the goods travel as
     * [MarketGoods.toJsonBytes] under "goods", where [UserProfileNavigator.goodsFrom] reads them.
     */
    private fun publish(fragment: Fragment, className: String, goodsJson: String?, gameId: String, requestCode: Int) {
        val goods = goodsJson?.let { FormEncoder.fromJson(it, MarketGoods::class.java) }
        val goodsBytes = goods?.toJsonBytes()
        val goodsId = goods?.id
        val intent = Intent().setClassName(fragment.requireContext(), className)
            .putExtra("_arg", UserProfileNavigator.ArgHolder(gameId, goodsId))
        if (goodsBytes != null) {
            intent.putExtra("goods", goodsBytes)
        }
        @Suppress("DEPRECATION")
        fragment.startActivityForResult(intent, requestCode)
    }
}
