/*
 * Handles a chosen popup menu action on a goods detail item by dispatching on the action type to
 * reporting, bargain chat permission, auction cancellation, help, bill order, sharing or remark
 * editing. Each branch works through the view holder, using its activity as context and its
 * current item for the owner name and asset ids. Only the auction branches use the constructor
 * values: the bid price info for cancellation, and the bill order id and flag for opening the
 * order. Actions not listed fall through and do nothing.
 */
package app.goodsdetail

import com.netease.buff.R
import android.view.View
import app.endpoints.ApiEndpoints
import app.listing.router.OrderDetailNavigator
import app.market.auction.AuctionDialogBuilder
import app.popup.menu.PopupMenu
import com.netease.buff.entry.WebActivity
import com.netease.buff.market.model.GoodsDetailItem
import com.netease.buff.widget.util.share.Share
import com.netease.buff.widget.view.PictureSourceFactory
import com.netease.buff.widget.web.model.WebAuctionBidPriceInfo
import remark.RemarkFormatter
import report.ReportHelper as ReportDialog
import goodsstate.GoodsStateManager
import ui.dialog.MoshiUtil as RemarkDialog
import util.getString

internal class ItemMenuClickListener(
    private val holder: GoodsDetailViewHolder,
    private val bidPriceInfo: WebAuctionBidPriceInfo?,
    private val withBillId: Boolean,
    private val billOrderId: String?,
) : (View, PopupMenu.PostActionType, GoodsDetailItem) -> Unit {

    override fun invoke(view: View, item: PopupMenu.PostActionType, data: GoodsDetailItem) {
        val context = holder.activity
        when (item) {
            PopupMenu.PostActionType.REPORT -> {
                // Throws if the item has no sell order or its id is null, and files the report as
                // a goods report against the sell order id.
                val id = data.sellOrder?.id!!
                ReportDialog.report(context, ReportDialog.ReportType.GOODS, id, {
                    holder.showMessage(holder.getString(R.string.report_submit_success))

                }, {
                    holder.showMessage(it)
                })
            }
            PopupMenu.PostActionType.ALLOW_BARGAIN_CHAT -> {
                holder.setBargainChatAllowed(true)
            }
            PopupMenu.PostActionType.FORBIDDEN_BARGAIN_CHAT -> {
                holder.setBargainChatAllowed(false)
            }
            PopupMenu.PostActionType.AUCTION_CANCEL_ORDER -> {
                val id = bidPriceInfo!!.id
                // Once the cancel is confirmed, listeners for inventory and auction listing state
                // are notified, the holder records the cancelled id, and the activity finishes.
                AuctionDialogBuilder.showCancelOrderConfirm(context, holder.item.ownerName, id) {
                    GoodsStateManager.notifyChanged(GoodsStateManager.Source.INVENTORY, GoodsStateManager.Source.AUCTION_LISTING_OR_CANCEL)
                    holder.onAuctionOrderCancelled(id)
                    holder.activity.finish()
                }
            }
            PopupMenu.PostActionType.AUCTION_HELP -> {
                WebActivity.launch(context, url = ApiEndpoints.helpBidFaq(), title = holder.getString(R.string.title_help))
            }
            PopupMenu.PostActionType.AUCTION_BILL_ORDER -> {
                val id = billOrderId!!
                // When withBillId is set, the id is opened as an ID type; otherwise the
                // navigator's default id type is used.
                if (withBillId) OrderDetailNavigator.open(context, id, holder.item.ownerName, idType = OrderDetailNavigator.IdType.ID)
                else OrderDetailNavigator.open(context, id, holder.item.ownerName)
            }
            PopupMenu.PostActionType.SHARE -> {
                // Does nothing without share data, or while a share is already in progress.
                holder.webPageInfo?.shareData?.also { shareContent ->
                    if (!holder.isSharing) {
                        Share.share(holder.activityBinding.shareIcon, PictureSourceFactory.fromUrl(holder.webView.url), shareContent.title, shareContent.desc, shareContent.thumbnail, shareContent.url)
                    }
                }
            }
            PopupMenu.PostActionType.REMARK -> {
                RemarkDialog.showRemarkDialog(
                    holder.activityBinding.shareIcon.context,
                    holder.item.assetInfo.appId,
                    holder.item.assetInfo.assetId,
                    RemarkFormatter.formatRemark(holder.item.assetInfo.assetId),
                    RemarkFormatter.getRemarkTags(holder.item.assetInfo.assetId)
                )
            }
            else -> {}
        }
    }
}
