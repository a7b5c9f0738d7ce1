package router

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

/**
 * Screens of trade-up contracts.
 */
object TradeUpContractRouter {

    /** Where a contract list is shown; [value] is sent with its requests. */
    enum class Source(val value: String) {
        USER_PAGE("user_page")
    }

    /** The fragment is named by a string, so a renamed class fails only when made. */
    private const val CONTRACTS_FRAGMENT = "com.netease.buff.tradeUpContract.ui.list.TradeUpContractListFragment"

    /** The contracts of [userId], shown from [source]. */
    fun contractsFragment(source: Source, userId: String): Fragment {
        val fragment = Class.forName(CONTRACTS_FRAGMENT).getDeclaredConstructor().newInstance() as Fragment
        fragment.arguments = bundleOf("source" to source.value, "user_id" to userId)
        return fragment
    }
}
