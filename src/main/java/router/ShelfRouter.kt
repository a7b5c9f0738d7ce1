package router

import androidx.core.os.bundleOf
import com.netease.buff.core.BuffFragment
import com.netease.buff.core.model.jumper.MyListingParams
import com.netease.buff.store.shelf.ShelfFragment
import com.netease.buff.store.shelf.ShelfTabsFragment
import java.io.Serializable

/**
 * Builds the shelf pages of the store: the user's items on sale, either listed by hand
 * ([Type.SELL]), kept in the market's backpack ([Type.SELL_BACKPACK]), or out for rent
 * ([Type.LEASE]).
 */
object ShelfRouter {

    enum class Type {
        SELL,
        SELL_BACKPACK,
        LEASE
    }

    /**
     * The fragment arguments, stored under "_arg": the shelf type and the [MyListingParams] in
     * their JSON form.
     */
    data class Args(val type: Type, val params: String?) : Serializable

    /** One shelf list. */
    fun createFragment(params: MyListingParams?, type: Type): BuffFragment = ShelfFragment().apply {
        arguments = bundleOf("_arg" to Args(type, params?.encode()))
    }

    /** The tabs above the hand-listed shelf (on sale, auctions). */
    fun createTabsFragment(params: MyListingParams?): BuffFragment = ShelfTabsFragment().apply {
        arguments = bundleOf("_arg" to Args(Type.SELL, params?.encode()))
    }
}
