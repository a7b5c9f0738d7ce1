/*
 * Drives the shelf list header: it shows the announcement for the sell or lease scene and binds
 * selling-order page data into the header text views. The last announcement shown is kept in the
 * companion, so it is shared by every controller instance and handed back to AnnouncementView on
 * the next bind. After a load only the primary header is bound. After a refresh both headers are
 * bound and then shown, while resetHeader hides the header and divider.
 */
package com.netease.buff.store.shelf

import android.widget.TextView
import badge.BadgeStatus
import com.netease.buff.core.BaseFragment
import com.netease.buff.core.model.config.Announcement
import com.netease.buff.market.network.response.SellingOrdersResponse
import com.netease.buff.market.view.AnnouncementView
import com.netease.buff.databinding.FragmentBargainListBinding
import header.InventoryHeaderBase
import app.endpoints.OkResult
import announcements.AnnouncementRepository as AnnouncementManager
import router.ShelfRouter

class ShelfAnnouncementController(private val host: BaseFragment, private val shelfType: ShelfRouter.Type): InventoryHeaderBase(host, false, true, true, true) {

    companion object {
        private var announcement: Announcement? = null
    }

    fun bindAnnouncement(listBinding: FragmentBargainListBinding?) {
        if (listBinding == null) {
            return
        }
        val binding = headerBinding() ?: return
        // This is skipped when either the list binding or the header binding is missing. The first
        // lambda picks the announcement scene from the shelf type, and the second stores whatever
        // config was shown.
        AnnouncementView.showAnnouncement(
            host.buffActivity,
            resources()!!,
            listBinding,
            binding,
            announcement,
            {
                when (shelfType) {
                    ShelfRouter.Type.SELL, ShelfRouter.Type.SELL_BACKPACK -> AnnouncementManager.scenes()?.sell
                    ShelfRouter.Type.LEASE -> AnnouncementManager.scenes()?.lease
                }
            },
            { currentConfig ->
                announcement = currentConfig
            }
        )
    }

    fun bindHeaderStatus(headerView: TextView?, page: SellingOrdersResponse.Page?, shelfType: ShelfRouter.Type?) {
        headerView ?: return
        BadgeStatus.bind(headerView, page, shelfType)
    }

    fun onSellingOrdersLoaded(result: OkResult<SellingOrdersResponse>) {
        val page = result.data.page
        bindHeaderStatus(primaryHeaderView(), page, shelfType)
    }

    fun resetHeader() {
        updateHeaders(showHeader = false, showDivider = false)
    }

    fun onSellingOrdersRefreshed(result: OkResult<SellingOrdersResponse>) {
        val page = result.data.page

        for (headerView in listOf(primaryHeaderView(), secondaryHeaderView())) {
            bindHeaderStatus(headerView, page, shelfType)
        }
        updateHeaders(true, false, true, true)
    }
}
