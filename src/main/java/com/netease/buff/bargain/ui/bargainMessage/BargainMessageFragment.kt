/*
 * Hosts the bargain message tabs, choosing which list screens to show from a serialized argument
 * set by getNewInstance. The user role decides the pages: USER sees only the passed list, ADMIN
 * also gets buyer and seller pending lists. Each page is created lazily and tagged with a fixed
 * id, so that a recreated pager can find its existing child fragments. After lazy init the tab
 * strip is styled, and the toolbar is shown only when there is a single page.
 */
package com.netease.buff.bargain.ui.bargainMessage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.updateLayoutParams
import com.netease.buff.core.activity.tabs.AbstractTabsFragment
import com.netease.buff.core.activity.tabs.TabPage
import delegates.viewProperty as viewPropertyLazy
import res.ViewIds
import app.bargain.BargainMessageMode
import roles.UserRole
import app.listing.router.BargainRouter
import texts.Texts
import utils.fragmentTag
import extensions.hide
import extensions.show

class BargainMessageFragment : AbstractTabsFragment() {
    /**
     * The !! throws if "_arg" is missing or is not a BargainMessageTemplateArgs, so this fragment
     * must be created through getNewInstance.
     */
    private val params by lazy { (requireArguments().getSerializable("_arg") as? BargainRouter.BargainMessageTemplateArgs)!! }

    // Each page reuses the fragment already attached by the pager, if any
    val passedPage by viewPropertyLazy(this) {
        val title = getString(Texts.bargainMessagePassed)
        // The id in the tag lookup must equal the id given to TabPage below (0L here, 1L and 2L
        // later), or the lookup misses and a duplicate child is built.
        val fragment = childFragmentManager.findFragmentByTag(fragmentTag(ViewIds.viewPager, 0L)) as BargainMessageListFragment?
            ?: BargainMessageListFragment.newInstance(params.bargainMessageMode, params.historyHighestBargainPrice,
                params.createEnable, params.auditEnable, params.superviseEnable)
        TabPage(fragment, title, 0L)
    }
    val buyerPendingPage by viewPropertyLazy(this) {
        val title = getString(Texts.bargainMessageBuyerPending)
        val fragment = childFragmentManager.findFragmentByTag(fragmentTag(ViewIds.viewPager, 1L)) as BargainMessageTemplatePendingFragment?
            ?: BargainMessageTemplatePendingFragment.newInstance(BargainMessageMode.Buyer.key())
        TabPage(fragment, title, 1L)
    }
    val sellerPendingPage by viewPropertyLazy(this) {
        val title = getString(Texts.bargainMessageSellerPending)
        val fragment = childFragmentManager.findFragmentByTag(fragmentTag(ViewIds.viewPager, 2L)) as BargainMessageTemplatePendingFragment?
            ?: BargainMessageTemplatePendingFragment.newInstance(BargainMessageMode.Seller.key(),
                params.historyHighestBargainPrice)
        TabPage(fragment, title, 2L)
    }

    var iconMode = 0

    /**
     * Returns the mutable iconMode, which starts at 0.
     */
    override val toolbarIconMode: Int
        get() = iconMode

    override fun createOrFindPagesInfo(): List<TabPage> {
        val pages = mutableListOf<TabPage>()
        // Roles are matched by their value strings, and any other role returns an empty list.
        when (params.userRole) {
            UserRole.USER.value -> {
                pages.add(passedPage)
            }
            UserRole.ADMIN.value -> {
                pages.add(passedPage)
                pages.add(buyerPendingPage)
                pages.add(sellerPendingPage)

            }
        }

        return pages
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Set before calling super so the base class already sees it while the view is created.
        lazyInit = false
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onLazyInit() {
        super.onLazyInit()
        viewTabs.showStripe = true
        viewTabs.scale = 1f
        viewTabs.textSize = 13f

        viewTabs.updateLayoutParams<ViewGroup.LayoutParams> {
            width = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        // Builds the list again, but the lazy pages return the same TabPage objects. A USER gets 1
        // page and the toolbar is shown, while an ADMIN gets 3 pages and the toolbar is hidden.
        if (this.createOrFindPagesInfo().size == 1) {
            viewToolbar.show()
        } else {
            viewToolbar.hide()
        }

        viewToolbar.statusBar = false

        viewToolbar.setIcon(0);
    }
    companion object {
        fun getNewInstance(
            bargainMessageMode: String,
            userRole: String,
            historyHighestBargainPrice: String?,
            auditEnable: Boolean,
            createEnable: Boolean,
            superviseEnable: Boolean
        ): BargainMessageFragment {
            return BargainMessageFragment().apply {
                // The order of the arguments follows the BargainMessageTemplateArgs constructor,
                // not this method's parameters: price comes before role, and audit comes before
                // create.
                arguments = bundleOf("_arg" to BargainRouter.BargainMessageTemplateArgs(bargainMessageMode,
                    historyHighestBargainPrice, userRole, auditEnable, createEnable, superviseEnable))
            }
        }
    }
}
