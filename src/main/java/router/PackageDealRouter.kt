package router

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.netease.buff.market.model.UserProfile
import ui.dialog.FormEncoder

/**
 * Screens of package deals (bundles of items sold together).
 */
object PackageDealRouter {

    /** The fragment is named by a string, so a renamed class fails only when made. */
    private const val USER_PACKAGE_DEALS_FRAGMENT = "com.netease.buff.package_deal.ui.PackageUserListingFragment"

    /** The package deals of the shop of [profile] in [gameId], for a tab of the user page. */
    fun userPackageDealsFragment(profile: UserProfile, gameId: String): Fragment {
        val fragment = Class.forName(USER_PACKAGE_DEALS_FRAGMENT).getDeclaredConstructor().newInstance() as Fragment
        fragment.arguments = bundleOf("_arg" to ListingRouter.Args(FormEncoder.toJson(profile), gameId))
        return fragment
    }
}
