/*
 * Hosts two tabs, the lease shelf and the rent-out orders list, with IDs 1 and 2. Each tab first
 * looks in the child fragment manager for a fragment tagged with the view pager ID and its tab ID,
 * and reuses it, creating a new one only when none is found. After login or a game switch, the
 * pages are rebuilt once the fragment is shown, and onLazyInit applies the compact tab layout.
 */
package store.shelf.lease

import android.view.ViewGroup
import androidx.core.view.updateLayoutParams
import appcontext.AppContextHolder
import com.netease.buff.core.BuffFragment
import com.netease.buff.core.activity.tabs.AbstractTabsFragment
import com.netease.buff.core.activity.tabs.TabPage
import com.netease.buff.R
import com.netease.buff.R as CoreR
import com.netease.buff.widget.view.TabItemView
import delegates.ViewProperties
import util.dpToPx
import utils.fragmentTag
import router.ShelfRouter

class ShelfTabsFragment : AbstractTabsFragment() {

    override fun createOrFindPagesInfo(): List<TabPage> = arrayListOf(onShelfPage, onRentingPage)

    override val allowGoTop: Boolean
        get() = true

    override val toolbarIconMode: Int = 0

    private val onShelfPage by ViewProperties {
        val title = getString(R.string.shelf_on_sale_title)
        // The tag's ID, 1L, must match the TabPage ID below, or a restored fragment would not be
        // found and a second one would be created.
        val fragment = childFragmentManager.findFragmentByTag(fragmentTag(CoreR.id.view_pager, 1L)) as BuffFragment?
        TabPage(
            fragment ?: ShelfRouter.createFragment(null, ShelfRouter.Type.LEASE),
            title,
            1L
        )
    }

    private val onRentingPage by ViewProperties {
        val title = getString(R.string.rent_out_orders_title)
        // The same lookup as for the shelf tab, keyed by 2L, falling back to
        // RentOutOrdersFragment.createInstance().
        val fragment = childFragmentManager.findFragmentByTag(fragmentTag(CoreR.id.view_pager, 2L)) as BuffFragment?
        TabPage(
            fragment ?: RentOutOrdersFragment.createInstance(),
            title,
            2L
        )
    }

    override fun onLoggedIn() {
        super.onLoggedIn()
        // runOnShown defers rebuilding the adapter's pages until the fragment is visible.
        runOnShown {
            adapter.setPages(createOrFindPagesInfo())
        }
    }

    override fun onGameSwitched() {
        super.onGameSwitched()
        runOnShown {
            adapter.setPages(createOrFindPagesInfo())
        }
    }

    /**
     * Resets scale, sets text size and width, hides the status bar spacing and clears the toolbar
     * icon, so the tabs sit in a compact title bar.
     */
    private fun updateLayout() {
        // Layout own tabs
        viewTabs.scale = 1.0f
        viewTabs.textSize = 14f
        viewTabs.updateLayoutParams { width = ViewGroup.LayoutParams.WRAP_CONTENT }
        viewToolbar.statusBar = false
        // The title height comes from the shared tabHeight, which is measured for the same 14 size
        // as the text set above.
        titleView.updateLayoutParams { height = tabHeight }
        viewToolbar.setIcon(0)
    }

    override fun onLazyInit() {
        super.onLazyInit()
        updateLayout()
    }

    companion object {
        /**
         * tabHeight is computed once from the application context's resources, by measuring a tab
         * item whose text is 14dp converted to pixels.
         */
        val tabHeight: Int by lazy {
            val resources = AppContextHolder.get().resources
            TabItemView.measureHeight(resources, resources.dpToPx(14))
        }
    }
}
