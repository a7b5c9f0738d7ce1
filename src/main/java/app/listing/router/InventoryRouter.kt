package app.listing.router

import androidx.core.os.bundleOf
import com.netease.buff.core.BuffFragment
import com.netease.buff.core.model.jumper.InventoryParams
import com.netease.buff.inventory.ui.InventoryFragment
import java.io.Serializable

/**
 * Builds the inventory page. One page type serves two tabs of the backpack: the Steam inventory
 * (list for sale) and fast supply (sell to the market at once).
 */
object InventoryRouter {

    enum class PageType {
        STEAM_INVENTORY,
        FAST_SUPPLY
    }

    /**
     * The fragment arguments, stored under "_arg": the page type and the [InventoryParams] in
     * their JSON form.
     */
    data class Args(val pageType: PageType, val params: String?) : Serializable

    fun createFragment(params: InventoryParams?, pageType: PageType = PageType.STEAM_INVENTORY): BuffFragment {
        val fragment = InventoryFragment()
        fragment.arguments = bundleOf("_arg" to Args(pageType, params?.encode()))
        return fragment
    }
}
