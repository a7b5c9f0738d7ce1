/*
 * Shows the bargains on one sell order and lets the seller reject any selection of them or accept
 * exactly one. performRequest first loads the reserve prices and then the single goods entry with
 * its bargains. Its results fill the goods, allowBargain, minPrice and maxPrice fields, which the
 * header, the item holders and the selection bar all read. Reject and accept call the server, then
 * report through BargainStateNotifier. The fragment also listens to that notifier, so changes made
 * elsewhere can remove items, refresh the header or close the activity. The listeners registered
 * in onPostInitialize are removed in onDestroyView.
 */
package com.netease.buff.bargain.ui.detail

import app.paging.SelectionPolicy
import app.paging.PagingLifecycle
import app.bargain.request.AcceptBargainRequest
import app.bargain.request.BargainReservePriceRequest
import app.bargain.request.BargainsRequest
import app.bargain.request.CloseBargainsRequest
import app.endpoints.OkResult
import app.listing.router.BargainRouter
import app.listing.router.OrderDetailNavigator
import app.listing.router.ListingCreationRouter
import router.TradeRouter
import com.netease.buff.bargain.ui.bargainMessage.BargainMessageUtils
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.model.bargains.Bargain
import com.netease.buff.market.model.bargains.BargainSettingItem
import com.netease.buff.market.model.bargains.BargainingGoods
import com.netease.buff.market.network.response.BillOrderResponse
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import bargainstate.BargainStateNotifier
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.netease.buff.databinding.BargainMessageBottomSheetBinding as BargainMessageSheetBinding
import com.netease.buff.databinding.GoodsBargainItemBinding
import com.netease.buff.databinding.GoodsBargainsSelectionBarBinding
import com.netease.buff.databinding.BargainMessageDialogBinding as RejectDialogBinding
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import util.dpToPx
import extensions.formatPrice
import extensions.gone
import extensions.inflater
import extensions.invisible
import extensions.onClick
import extensions.runAsync
import extensions.show
import ui.dialog.DelayHelper
import ui.dialog.DialogBuilderHelper
import holder.GoodsBargainViewHolder
import remark.RemarkManager
import res.Strings
import bargainres.Styles
import order.OrderMode

class GoodsBargainsFragment : ListFragment() {
    companion object {
        /**
         * The argument keys "gid" and "game" are also read in onCreateView and written in
         * onSaveInstanceState, so all three places must change together.
         */
        fun newInstance(goodsId: String, gameId: String): GoodsBargainsFragment {
            return GoodsBargainsFragment().apply {
                arguments = bundleOf(
                    "gid" to goodsId,
                    "game" to gameId
                )
            }
        }
    }

    /**
     * Set in onCreateView and used as the sell order id for BargainsRequest. Every notifier
     * callback compares its orderId against this value, so reading it before onCreateView throws.
     */
    private lateinit var goodsId: String

    private lateinit var gameId: String

    /**
     * Stays null until a request returns a goods entry. The item holders, the reject button and
     * the accept dialog all force-unwrap it, so they depend on a completed load.
     */
    private var goods: BargainingGoods? = null

    /**
     * Starts true, is overwritten from the goods in performRequest and from updateAllowBargain,
     * and is passed inverted to the reject dialog.
     */
    private var allowBargain = true
    /**
     * Both come from the reserve-price response: maxPrice from reservePrice and minPrice from
     * minReservePrice. maxPrice can also be replaced by updateMaxPrice.
     */
    private var maxPrice: String? = null
    private var minPrice: String? = null


    override val titleTextResId: Int
        get() = Strings.goods_bargains_title

    override val emptyTextResId: Int
        get() = Strings.goods_bargains_empty

    override val endedTextResId: Int
        get() = emptyTextResId

    override val hasToolbar: Boolean
        get() = true

    override val showSelectionBar: Boolean
        get() = true

    override val listDividerWidth: Int by lazy {
        resources.dpToPx(5)
    }

    override val monitorCurrencyChanges: Boolean
        get() = true

    /**
     * performRequest ignores startPage and pageSize and always asks for page 1 with size 1.
     */
    override val multiPage: Boolean = false

    override val listDividerMargins: Boolean = false

    override fun createHeaderViewHolder(parent: ViewGroup, holderContract: SelectionPolicy): RecyclerView.ViewHolder {
        return HeaderViewHolder()
    }

    /**
     * One header instance is shared by HeaderViewHolder and by the direct calls in onLoaded,
     * rejectBargains and the update methods.
     */
    override val header: GoodsBargainsHeaderView by lazy {
        GoodsBargainsHeaderView(requireContext())
    }

    override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): GoodsBargainViewHolder {
        val binding = GoodsBargainItemBinding.inflate(parent.inflater(), parent, false)
        // The lambda reads goods only when a holder asks for it, so it throws if it is called
        // before a load has stored the goods.
        return GoodsBargainViewHolder(binding, holderContract) { goods!! }
    }

    /**
     * The first access clears viewSelectionBar and inflates the bar into it. initSelectionBar
     * triggers this and keeps the root invisible, holding its space, until onLoaded shows it.
     */
    private val selectionBarBinding by lazy {
        val group = viewSelectionBar
        group.removeAllViews()
        GoodsBargainsSelectionBarBinding.inflate(layoutInflater, group, true)
    }

    override fun initSelectionBar() {
        viewSelectionBar.show()
        selectionBarBinding.root.invisible()
    }

    override fun onPostInitialize() {
        selectionBarBinding.selectAllView.onClick(false) {
            // onSelectionUpdated also sets this checkbox, checking it whenever every item is
            // selected.
            if (selectionBarBinding.selectAllView.isChecked) {
                adapter.selectAll(true)
            } else {
                adapter.deselectAll()
            }
        }
        // Pull-to-refresh is off, so the list reloads only through onActivityResult or
        // updateMaxPrice.
        viewRefreshView.isEnabled = false

        selectionBarBinding.rejectButton.onClick {
            // Cleared on every opening so a message picked for an earlier rejection is not sent
            // with this one. rejectBargains reads the field when it sends the request.
            selectedMessage = null
            val goods = goods!!
            // Reuses the shared lazy dialog and bottom sheet. onConfirm rejects every bargain
            // selected at the moment of confirming.
            BargainMessageUtils.setupBargainDialog(activity, dialog, dialogBinding, bottomSheet, bottomSheetBinding, listOf(goods), !allowBargain, maxPrice, minPrice,
                onMessageChosen = {
                    selectedMessage = it.text
                    bottomSheet.dismiss()
                },
                onMessageClearChosen = {
                    selectedMessage = null
                    bottomSheet.dismiss()
                },
                onConfirm = { bargainAll, remark ->
                    rejectBargains(adapter.selectedItems().filterIsInstance<Bargain>(), bargainAll, remark)
                })
        }
        selectionBarBinding.acceptButton.onClick {
            val selected = adapter.selectedItems().filterIsInstance<Bargain>()
            // onSelectionUpdated already disables this button unless exactly one item is selected.
            // This check repeats that rule in code.
            if (selected.size != 1) {
                return@onClick
            }
            val bargain = selected[0]
            // The confirmation cannot be cancelled by tapping outside, and only the positive
            // button starts the accept.
            DialogBuilderHelper.create(activity).setMessage(getString(Strings.bargain_accept_confirm)).setNegativeButton(Strings.cancel, null).setPositiveButton(Strings.bargain_accept) { _, _ ->
                acceptBargain(bargain, goods!!)
            }.setCancelable(false).show()
        }
        // Both listeners are lazy singletons of this fragment, so onDestroyView unregisters the
        // same objects that are registered here.
        RemarkManager.register(remarkReceiver)
        BargainStateNotifier.register(remarkListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewSelectionBar.show()
    }

    /**
     * The dialog and bottom sheet are built once and reused across rejections. They are dismissed
     * after a successful rejection and in onDestroyView.
     */
    private val dialog by lazy {
        AlertDialog.Builder(activity, Styles.AlertDialogTheme).setView(dialogBinding.root).setCancelable(true).create()
    }
    private val dialogBinding by lazy { RejectDialogBinding.inflate(LayoutInflater.from(activity), null, false) }

    private val bottomSheet by lazy {
        BottomSheetDialog(activity.getLaunchableContext(), Styles.BottomSheetTheme).apply {
            setContentView(bottomSheetBinding.root)
        }
    }
    private val bottomSheetBinding by lazy { BargainMessageSheetBinding.inflate(LayoutInflater.from(activity), null, false) }

    private var selectedMessage: String? = null

    private val remarkReceiver by lazy {
        AssetChangeListener()
    }

    private val remarkListener by lazy {
        RemarkListener()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Saved state wins over the arguments and carries the same keys. A missing key throws at
        // the !!.
        goodsId = (savedInstanceState ?: requireArguments()).getString("gid")!!
        gameId = (savedInstanceState ?: requireArguments()).getString("game")!!

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        RemarkManager.unregister(remarkReceiver)
        BargainStateNotifier.unregister(remarkListener)
        bottomSheet.dismiss()
        dialog.dismiss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 1 is the request code handed to the repricing page
        if (requestCode == 1) {
            // Only a successful repricing reloads, which fetches fresh reserve prices and
            // bargains. A cancelled repricing leaves the list as it is.
            if (resultCode == Activity.RESULT_OK) {
                reload()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("gid", goodsId)
        outState.putString("game", gameId)
    }

    /**
     * The two requests run in order. A MessageResult from the reserve-price call is returned at
     * once, and the bargains are not fetched.
     */
    override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<*> {
        val reservePriceResult = BargainReservePriceRequest(gameId, goodsId).call()
        when (reservePriceResult) {
            is OkResult -> {
                val data = reservePriceResult.data.data
                minPrice = data.minReservePrice
                maxPrice = data.reservePrice
            }
            is MessageResult -> return reservePriceResult
        }

        // Page 1 with page size 1, filtered by sell_order_id, so goodsId serves as the sell order
        // id and the response holds just this goods with its bargains, or nothing once the sell
        // order is sold, delisted or closed (an empty page).
        val bargainsResult = BargainsRequest(gameId, 1, 1, sellOrderId = goodsId).call()
        return when (bargainsResult) {
            is MessageResult -> bargainsResult
            is OkResult -> {
                // If the sell order returned no items, the plain OkResult is passed on.
                // parseResponse cannot cast it to WrapperResponse and turns it into a null goods
                // and an empty list.
                val goods = bargainsResult.data.data.items.firstOrNull() ?: return bargainsResult
                this.goods = goods
                // The server value replaces any allowBargain that a notification set earlier.
                allowBargain = goods.isAllowBargain

                // Wrapping lets parseResponse tell a found goods entry apart from the empty-page
                // result above.
                val bean = BargainingGoods.WrapperResponse(goods)
                OkResult(bean)
            }
        }
    }

    /**
     * sortWith sorts the goods' own bargains list in place. That is the same list object held in
     * the goods field, so the header sees the same descending order.
     */
    override fun parseResponse(result: OkResult<*>): Pair<BargainingGoods?, List<Bargain>> {
        val wrapper = result.data as? BargainingGoods.WrapperResponse ?: return null to emptyList<Bargain>()
        val bargains = wrapper.data.bargains
        if (bargains.size > 1) {
            bargains.sortWith(BargainPriceComparator())
        }
        return wrapper.data to bargains
    }

    override fun onLoaded() {
        super.onLoaded()
        val bargains = adapter.items.filterIsInstance<Bargain>()
        // The highest price is shown only when there are two or more bargains. For example, with
        // 11.00, 10.50 and 9.80 the header shows 11.00 in formatted form, while a single bargain
        // gives null.
        header.setMaxBargainPrice(if (bargains.size > 1) bargains[0].price.formatPrice() else null)
        if (adapter.items.filterIsInstance<Bargain>().size == 1) {
            // A lone bargain is selected automatically, so the seller can accept it without
            // tapping it first.
            adapter.selectAll(true)
        }
        header.setBargainState(allowBargain, maxPrice)
        selectionBarBinding.root.show()
        // Run on every load; it keeps the now-visible bar clear of the navigation bar.
        viewSelectionBar.applyNavigationBarPadding()
    }

    override fun onEmpty() {
        super.onEmpty()
        // With no bargains left there is nothing to show, so the screen closes.
        activity.finish()
    }

    override fun onSelectionUpdated(selected: Int, total: Int) {
        // The box is checked only when everything is selected and the list is not empty, so 0 of 0
        // stays unchecked.
        selectionBarBinding.selectAllView.isChecked = selected == total && total != 0
        selectionBarBinding.apply {
            // For example, with 3 of 3 selected the box is checked, accept is disabled because it
            // takes a single bargain, and reject is reset.
            when (selected) {
                0 -> {
                    rejectButton.isEnabled = false
                    acceptButton.isEnabled = false
                }
                1 -> {
                    acceptButton.reset()
                    rejectButton.reset()
                }
                else -> {
                    acceptButton.isEnabled = false
                    rejectButton.reset()
                }
            }
        }
    }

    /**
     * The header button shows loading while the repricing page launches with request code 1, which
     * onActivityResult matches. The first callback waits for the minimum delay, shows the message
     * and marks the button failed. The second callback waits 100 ms and resets the button.
     */
    private fun prepareForRepricing(goods: BargainingGoods) = launchOnUI {
        val minDelay = DelayHelper.MinDelay()
        val button = header.button
        button.loading()
        ListingCreationRouter.launchChangePricesForBargain(this@GoodsBargainsFragment, 1, listOf(goods), { message ->
            minDelay.await()
            toastLong(message)
            button.fail()
        }, {
            DelayHelper.delay(100L)
            button.reset()
        })
    }

    /**
     * Sends every given id in a single CloseBargainsRequest. On a MessageResult it shows the
     * message, marks the button failed and leaves the dialogs open. Otherwise it removes each
     * bargain from the list and reports each rejection.
     */
    private fun rejectBargains(bargains: List<Bargain>, bargainAll: Boolean, remark: String?) {
        launchOnUI {
            selectionBarBinding.rejectButton.loading()
            // selectedMessage is read when this runs. The remark is sent only when bargainAll is
            // false.
            val result = runAsync { CloseBargainsRequest(bargains.map { it.id }, bargainAll, selectedMessage, if (bargainAll) null else remark).call() }.await()
            if (result is MessageResult<*>) {
                toastLong(result.message)
                selectionBarBinding.rejectButton.fail()
                return@launchOnUI
            } else {
                if (result is OkResult<*>) {
                    bottomSheet.dismiss()
                    dialog.dismiss()
                }
            }
            for (bargain in bargains) {
                adapter.removeItem(bargain.uniqueId)
                BargainStateNotifier.notifyRejected(goodsId, bargain.id)
            }
            if (bargainAll) {
                // Rejecting with bargainAll also turns bargaining off for this order, and
                // listeners such as updateAllowBargain update their state from this notice.
                BargainStateNotifier.notifyAllowBargainChanged(goodsId, false)
            }
            // notifyRejected may also reach this fragment's own onRejected, which can finish the
            // activity once the list empties. The finishing check covers that case.
            if (adapter.isEmpty && !this@GoodsBargainsFragment.finishing) {
                activity.finish()
            } else {
                selectionBarBinding.rejectButton.done()
                val bargains = adapter.items.filterIsInstance<Bargain>()
                // The highest price is recomputed from the items still listed. For example,
                // rejecting 11.00 from 11.00, 10.50 and 9.80 makes the header show 10.50.
                header.setMaxBargainPrice(if (bargains.size > 1) bargains[0].price.formatPrice() else null)
            }
        }
    }

    /**
     * The request flag is true only for the MANUAL_P2P mode value. MinDelay keeps the loading
     * state up for at least its minimum time. On failure the button is reset and the screen stays
     * open; on success the next step depends on the order mode.
     */
    private fun acceptBargain(bargain: Bargain, bargainGoods: BargainingGoods) {
        launchOnUI {
            selectionBarBinding.acceptButton.loading()
            val minDelay = DelayHelper.MinDelay()
            val result = runAsync { AcceptBargainRequest(bargain.id, bargainGoods.mode == OrderMode.MANUAL_P2P.value).call() }.await()
            minDelay.await()
            if (result is MessageResult<*>) {
                toastLong(result.message)
                selectionBarBinding.acceptButton.reset()
                return@launchOnUI
            }
            BargainStateNotifier.notifyAccepted(goodsId, bargain.id)
            // A mode value that matches no OrderMode gives null, which is handled the same way as
            // AUTO.
            val mode = OrderMode.values().find { it.value == bargainGoods.mode }
            when (mode) {
                null -> {
                    toastLong(getString(Strings.bargain_accepted))
                    activity.finish()
                }
                OrderMode.AUTO -> {
                    toastLong(getString(Strings.bargain_accepted))
                    activity.finish()
                }
                OrderMode.MANUAL -> {
                    // The trade screen opens for the bargain's asset with no transition animation,
                    // and this activity is not finished.
                    startActivity(TradeRouter.createIntent(activity, bargain.assetInfo.assetId))
                    activity.overridePendingTransition(0, 0)
                }
                OrderMode.PACKAGE, OrderMode.MANUAL_P2P -> {
                    @Suppress("UNCHECKED_CAST")
                    val order = (result as OkResult<BillOrderResponse>).data.data
                    selectionBarBinding.acceptButton.success()
                    toastLong(getString(Strings.bargain_accepted_deliver))
                    OrderDetailNavigator.open(activity, order.id, order.game, OrderDetailNavigator.Mode.SELL, OrderDetailNavigator.IdType.ID)
                    activity.overridePendingTransition(0, 0)
                    // Waits 1000 ms after starting the order detail screen and then closes this
                    // one.
                    DelayHelper.delay(1000L)
                    activity.finish()
                }
            }
        }
    }

    /**
     * onReload2 hides the header while goods is null. Otherwise it binds the header with a
     * repricing callback and a bargain-settings callback, and the settings are built from the
     * current allowBargain, minPrice and maxPrice.
     */
    private inner class HeaderViewHolder : RecyclerView.ViewHolder(header), PagingLifecycle {
        override fun onReload2() {
            val goods = goods
            if (goods == null) {
                header.gone()
            } else {
                header.show()
                header.bindBargains(goods, allowBargain, maxPrice, {
                    prepareForRepricing(goods)
                }, {
                    BargainRouter.startBargainSetting(this@GoodsBargainsFragment, bargainSettingItem = BargainSettingItem.fromBargainingGoods(goods, allowBargain, minPrice, maxPrice))
                })
            }
        }
    }

    /**
     * Each callback acts only when orderId equals goodsId and ignores every other order.
     * Rejections and cancellations remove the bargain by id and close the screen once the list is
     * empty, while an accept or an order removal closes it at once.
     */
    private inner class RemarkListener : BargainStateNotifier.Listener() {
        override fun onAllowBargainChanged(orderId: String, allowBargain: Boolean) {
            updateAllowBargain(orderId, allowBargain)
        }

        override fun onPriceChanged(orderId: String, maxPrice: String?) {
            updateMaxPrice(orderId, maxPrice)
        }

        override fun onRejected(orderId: String, bargainId: String) {
            if (orderId == goodsId) {
                adapter.removeItem(bargainId)
                if (adapter.isEmpty) {
                    activity.finish()
                }
            }
        }

        override fun onAccepted(orderId: String, bargainId: String) {
            if (orderId == goodsId) {
                activity.finish()
            }
        }

        override fun onCanceled(orderId: String, bargainId: String) {
            if (orderId == goodsId) {
                adapter.removeItem(bargainId)
                if (adapter.isEmpty) {
                    activity.finish()
                }
            }
        }

        override fun onOrderRemoved(orderId: String) {
            if (orderId == goodsId) {
                activity.finish()
            }
        }
    }

    /**
     * Updates the header without a reload. Calls for other orders change nothing.
     */
    fun updateAllowBargain(orderId: String, bargainEnable: Boolean) {
        if (orderId == goodsId) {
            allowBargain = bargainEnable
            header.setBargainState(allowBargain, maxPrice)
        }
    }

    /**
     * The reload fetches the reserve prices again, so maxPrice ends up as the server value rather
     * than the one passed in here.
     */
    fun updateMaxPrice(orderId: String, maxPrice: String?) {
        if (orderId == goodsId) {
            this.maxPrice = maxPrice
            header.setBargainState(allowBargain, this.maxPrice)
            reload()
        }
    }

    /**
     * Only the goods' own asset matters. While goods is null the comparison is never true, so no
     * redraw happens.
     */
    private inner class AssetChangeListener : RemarkManager.Receiver() {
        @SuppressLint("NotifyDataSetChanged")
        override fun onRemarkChanged(assetId: String) {
            if (goods?.assetInfo?.assetId == assetId) {
                adapter.notifyDataSetChanged()
            }
        }
    }

    private class BargainPriceComparator : Comparator<Bargain> {
        /**
         * An unparseable price becomes null, which compareValues ranks below any number. Because
         * the arguments are swapped, such bargains sort last.
         */
        override fun compare(first: Bargain, second: Bargain): Int {
            // Prices compare as numbers; arguments are swapped to give descending order. For example,
            // prices 9.80, 11.00 and 10.50 come out as 11.00, 10.50, 9.80.
            return compareValues(second.price.toBigDecimalOrNull(), first.price.toBigDecimalOrNull())
        }
    }
}

/** Pads the view's bottom by the height of the system navigation bar, so it stays above it. */
private fun View.applyNavigationBarPadding() {
    // Setting the listener replaces any earlier one on this view, so repeated calls from onLoaded
    // do not stack listeners.
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
        val bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, bottom)
        // The insets are returned unconsumed, so child views still receive them.
        insets
    }
    // Requests an inset pass so the padding is applied now instead of waiting for the next inset
    // change.
    ViewCompat.requestApplyInsets(this)
}
