/*
 * Binds one sell order into a full-width goods row and wires its two action buttons. bind stores
 * the order in data and fills the row, while the click handlers set up once in init read data when
 * tapped. Other sellers' orders get a buy button that starts PayUtils.launchSellOrder and reports
 * back through OrderListener. The user's own orders get a change-price button that opens
 * ListingCreationRouter in CHANGE_PRICE_SELL mode, and only one of the two buttons is visible at a
 * time.
 */
package market.sellorder.ui

import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import app.listing.router.ListingCreationRouter
import app.order.callback.OrderListener
import app.pay.PayUtils
import app.pay.TradePage
import app.userinfo.config.UserConfig.ViewConfigs
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.market.model.Goods
import com.netease.buff.market.model.SellOrder
import com.netease.buff.market.view.goodsList.GoodsItemFullWidthView
import com.netease.ps.sly.candy.view.ProgressButton
import features.AppFeatureFlags
import holder.SellOrderBaseViewHolder
import origin.OriginPage
import app.trade.contract.BuyContract
import ui.dialog.DelayHelper
import com.netease.buff.R
import utils.appendStyled
import util.appendText
import utils.asBuffActivity
import util.dimenPx
import util.dpToPx
import app.util.dpToPxInt
import util.getString
import extensions.hide
import util.launchLite
import util.lazyWith
import util.postDelayedAction
import extensions.setDebouncedClickListener
import extensions.show
import extensions.showMessage
import extensions.string
import extensions.toLaunchable

class SellOrderViewHolder(view: GoodsItemFullWidthView, private val contract: OrderListener, private val transferContract: GoodsDetailRouter.TransferContract) : SellOrderBaseViewHolder(view) {

    companion object {
        private val unsetIds by lazyWith { intArrayOf(-1) }
    }

    /**
     * Set by every bind call and read by both click handlers; a tap before the first bind would
     * hit an uninitialized lateinit.
     */
    private lateinit var data: SellOrder

    private val itemView = view

    /**
     * The true flag makes the 4 a dip value; this span sizes the two line breaks between the
     * description and the note in buildNoteText.
     */
    private val separatorSpan = AbsoluteSizeSpan(4, true)

    private val noteSizeSpan = AbsoluteSizeSpan(itemView.dimenPx(R.dimen.note_text_size))

    /**
     * Gives a button 12 dp side padding, 3.25 dp top and bottom padding, no extra font padding and
     * a minimum width of 61 dp; init applies it to both action buttons.
     */
    fun applyButtonStyle(button: ProgressButton) {
        val resources = button.resources
        val textPadding = resources.dpToPx(3.25f)
        val textSidePadding = resources.dpToPxInt(12)
        button.setPadding(textSidePadding, textPadding, textSidePadding, textPadding)
        button.includeFontPadding = false
        button.minWidth = resources.dpToPxInt(61)
    }

    init {
        applyButtonStyle(itemView.actionButton)
        itemView.stateLayout.show()
        applyButtonStyle(itemView.actionButtonLight)

        val actionButton = itemView.actionButton
        actionButton.text = actionButton.getString(R.string.buy)
        actionButton.setDebouncedClickListener {
            val activity = itemView.context as BuffActivity
            // Inside the checked block, each guard returns early: no BuffActivity host, no game id
            // on the order, or checkStickerWarning returning true.
            AppFeatureFlags.requireLogin(activity) runChecked@{
                val hostActivity = asBuffActivity(itemView.context) ?: return@runChecked
                val order = data
                val gameId = order.game ?: return@runChecked
                if (PayUtils.checkStickerWarning(hostActivity, order)) return@runChecked

                // Transient state keeps RecyclerView from recycling this view while the purchase
                // flow runs; every BuyContract callback except onTradeCreated clears it one second
                // later through delayedClick.
                itemView.setHasTransientState(true)

                // Releases the transient state of the row a second after a purchase callback.
                val delayedClick = {
                    itemView.postDelayedAction(1000L) {
                        itemView.setHasTransientState(false)
                    }
                }

                // Created and paid orders both forward their id to contract.onOrderSelected, and
                // onSuccess calls contract.onConfirm; cancel and close only release the transient
                // state.
                val buyContract = object : BuyContract {
                    override fun onCancel() {
                        delayedClick()
                    }

                    override fun onClose() {
                        delayedClick()
                    }

                    override fun onOrderCreated(id: String) {
                        delayedClick()
                        contract.onOrderSelected(id)
                    }

                    override fun onOrderPaid(id: String) {
                        delayedClick()
                        contract.onOrderSelected(id)
                    }

                    override fun onSuccess() {
                        delayedClick()
                        contract.onConfirm()
                    }

                    override fun onTradeCreated(sellOrderId: String, billOrderId: String) {

                    }
                }

                val goods = order.goods
                // When the order has no goods, the placeholder's name is passed; the payment
                // dialog is anchored to the buy button and tagged with TradePage.SELL_STORE.
                PayUtils.launchSellOrder(
                    activity = hostActivity,
                    gameId = gameId,
                    sellOrderId = order.id,
                    payMethod = order.payMethod,
                    inventoryHelpEnabled = order.transferSource,
                    goodsName = goods?.name ?: Goods.placeholder().name,
                    index = order.index,
                    contract = buyContract,
                    tradePage = TradePage.SELL_STORE,
                    dialogAnchorView = itemView.actionButton
                )
            }
        }

        val actionButtonLight = itemView.actionButtonLight
        actionButtonLight.text = string(R.string.change_price)
        actionButtonLight.setDebouncedClickListener {
            val context = this.itemView.context as BuffActivity
            AppFeatureFlags.requireLogin(context) {
                // Loading shows before the router launches; the first callback switches the button
                // to done and shows the returned message on the row, and the second waits through
                // DelayHelper.delay(100) before resetting it.
                actionButtonLight.showLoading()

                context.launchLite {
                    val preFillAttributesData = listOf(data)
                    val activity = this@SellOrderViewHolder.itemView.context.toLaunchable()
                    val goodsIds = data.goodsIds
                    ListingCreationRouter.launch(activity, null, preFillAttributesData, {
                        actionButtonLight.showDone()
                        this@SellOrderViewHolder.itemView.showMessage(it)
                    }, {
                        DelayHelper.delay(100)
                        actionButtonLight.resetState()
                    }, mode = ListingCreationRouter.Mode.CHANGE_PRICE_SELL, goodsIds = goodsIds)
                }
            }
        }
    }

    /**
     * Returns item.description unchanged when there is no note or its text is null or empty.
     * Otherwise it appends description, two small-size newlines, then the note text in note.color;
     * for example, description "Factory New" and note "Fast" give "Factory New\n\nFast".
     */
    fun buildNoteText(item: SellOrder): CharSequence {
        val note = item.note
        val noteText = note?.text
        if (note == null || noteText.isNullOrEmpty()) {
            return item.description
        }
        val noteColor = note.color
        val builder = SpannableStringBuilder()
        builder.appendText(item.description)
        builder.appendText("\n\n", separatorSpan)
        builder.appendStyled(noteText, ForegroundColorSpan(noteColor), noteSizeSpan)
        return builder
    }

    override fun bind(dataPosition: Int, item: SellOrder) {
        data = item

        val goods = item.goods ?: Goods.placeholder()
        // Only the first row, at position 0, drops its top margin.
        itemView.isTopMarginEnabled = dataPosition != 0
        itemView.setGoodsIcon(goods.iconUrl, goods.appId, item.assetInfo, ViewConfigs.defaultConfig())
        itemView.setOrderInfo(item.id, item.game)
        itemView.setName(goods.name)
        itemView.setDescription(buildNoteText(item))
        itemView.setUserInfo(item.sellerName, item.seller?.badge, item.seller?.avatar)
        itemView.setPrice(item.price, item.priceLabel, item.priceHint)
        // With no stored user, user?.id is null, so any non-null seller id shows the buy button.
        if (item.sellerId != PersistentConfig.user?.id) {
            itemView.actionButton.show()
            itemView.actionButtonLight.hide()
        } else {
            itemView.actionButton.hide()
            itemView.actionButtonLight.show()
        }

        // Unlike the calls above, these receive item.goods itself rather than the placeholder
        // fallback, so they may get null.
        itemView.setAssetExtras(item.goods, item.assetInfo, showTags = true, remark = item.remark)
        itemView.setAssetDetail(item.assetInfo, transferSource = item.transferSource, clickable = true, originPage = OriginPage.USER_PAGE, transferContract = transferContract)
    }
}
