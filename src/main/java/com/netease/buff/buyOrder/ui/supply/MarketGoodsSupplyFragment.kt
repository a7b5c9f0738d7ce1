/*
 * Shows the assets a user can supply against one buy order as a selectable grid, lets them pick up
 * to a mode-dependent cap, and submits the picks through the shared view model. newInstance packs
 * the order, goods, mode, Steam id and a compressed first preview page into the arguments. The
 * first performRequest replays that page without a network call; later reloads fetch a fresh
 * preview. parseResponse marks items supplyable, and selection changes flow through
 * onSelectionUpdated into updateSelectionHeader. Submit leads to submitItems and supply, which end
 * per OrderMode in a trade flow, a dialog, or finishing the activity.
 */
package com.netease.buff.buyOrder.ui.supply

import app.market.steam.SteamAccountManager
import activityresults.ActivityResults
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import com.netease.buff.R
import listener.SafeClickListener
import com.netease.buff.buyOrder.model.MarketBuyOrderSupplyPreviewItem
import com.netease.buff.buyOrder.network.response.BuyOrderSupplyFeeResponse
import com.netease.buff.buyOrder.network.response.MarketBuyOrderSupplyPreviewResponse
import com.netease.buff.buyOrder.view.BuyOrderGoodsItemFullWidthSpecificStylesView
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.activity.list.ListFragment
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.core.router.GoodsDetailRouter
import com.netease.buff.market.model.AssetInfo
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.model.BuyOrder
import com.netease.buff.market.model.GoodsDetailItem
import com.netease.buff.market.model.GoodsTag
import com.netease.buff.market.model.MarketGoods
import order.OrderMode
import origin.OriginPage
import com.netease.buff.market.network.response.BillOrdersResponse
import remark.RemarkManager
import com.netease.buff.market.search.model.SteamAccountSearchItem
import com.netease.buff.market.view.goodsList.AssetView
import com.netease.buff.R as CommonR
import com.netease.buff.databinding.MarketGoodsSupplyBottomBarBinding
import com.netease.buff.databinding.MarketGoodsSupplyHeaderBinding
import delegates.fragmentScoped
import app.tradeview.LoadingDialog
import display.DisplayState
import events.InventoryEvents
import extensions.asLaunchable
import extensions.asyncCatching
import extensions.asyncIO
import extensions.color
import extensions.exhaustive
import extensions.gone
import extensions.hide
import extensions.inflater
import extensions.launchOnMain
import extensions.loadImage
import extensions.popupText
import extensions.setOnClick
import extensions.show
import extensions.string
import extensions.toDoubleSafe
import formatting.PageMonitor
import price.PriceFormatter
import extensions.formatPrice
import ui.dialog.DelayHelper
import ui.dialog.DialogBuilderHelper
import ui.dialog.FormEncoder as JsonIO
import ui.dialog.MoshiUtil
import lifecycle.PageLifecycles
import listing.BaseViewHolder
import app.paging.SelectionPolicy
import app.paging.PageInfo
import preview.AssetPreview
import app.prompt.showPrompt
import refresh.RefreshManager
import requests.SupplyPreviewRequest
import app.endpoints.OkResult as OK
import trade.TradeFlow
import trade.TradeFlowCallback
import trade.TradeFlowParams
import trade.TradeScene
import trade.createProgressListener
import util.ByteCompression
import display.ScreenUtils
import viewmodel.MarketGoodsSupplyViewModel
import app.ui2.ViewPool
import java.nio.charset.Charset
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job

class MarketGoodsSupplyFragment: ListFragment() {
  /**
   * 分页
   */
  override val multiPage: Boolean = false
  override val titleTextResId: Int = R.string.title_market_goods_supply
  override val emptyTextResId: Int = R.string.empty_market_goods_supply
  override val endedTextResId: Int = R.string.ended_market_goods_supply
  override val style: ListFragment.ListStyle = ListFragment.ListStyle.GRIDS
  override val hasSearchBar: Boolean = true
  override val showSelectionBar: Boolean = true
  override val hasToolbar: Boolean = true
  override val monitorCurrencyChanges: Boolean = true

  /**
   * Each lazy argument below is read on first use. The non-null assertions throw if the fragment
   * was not built through newInstance or a stored JSON value fails to parse.
   */
  private val orderMode by lazy {
    requireArguments().getSerializable("o") as OrderMode
  }
  private val buyOrder by lazy {
    requireArguments().getString("b")!!.let { JsonIO.converter().fromJson(it, BuyOrder::class.java, false, false) }!!
  }
  private val goods by lazy {
    requireArguments().getString("g")!!.let { JsonIO.converter().fromJson(it, MarketGoods::class.java, false, false) }!!
  }
  /**
   * May be null. initSearchBar shows the account picker only when this id matches one of the known
   * Steam accounts.
   */
  private val initSteamId by lazy {
    requireArguments().getString("s")
  }
  /**
   * Initial page data, passed compressed in the arguments
   */
  private val initialData by lazy {
    // Reverses newInstance: it inflates the stored bytes, decodes them to a string and parses the
    // JSON back into preview data. performRequest consumes it once, on the first load.
    arguments?.getByteArray("d")!!
      .let { ByteCompression.inflate(it, 65536)!!.toString(Charset.defaultCharset()) }.let {
        JsonIO.converter().fromJson(
          it, MarketBuyOrderSupplyPreviewResponse.Data::class.java, false, false
        )!!
      }
  }

  /**
   * Scoped to the host activity, so this fragment shares one view model instance with the rest of
   * that activity.
   */
  private val viewModel: MarketGoodsSupplyViewModel by viewModels(ownerProducer = { requireActivity() })

  /**
   * Cells come from an activity-wide view pool. createDataViewHolder casts each pooled view to
   * AssetView.
   */
  private val viewPool by lazy { ViewPool.forActivity(buffActivity) }

  /**
   * Binds one supply preview item into a pooled AssetView. The card opens goods detail and the
   * icon toggles selection through the SelectionPolicy. The click handlers read data and
   * dataPosition, which bind2 sets, so they act on the item bound last.
   */
  class SupplyItemViewHolder(
    private val view: AssetView,
    private val contract: SelectionPolicy,
    private val buyOrder: BuyOrder,
    private val orderMode: OrderMode
  ) : BaseViewHolder<MarketBuyOrderSupplyPreviewItem>(view) {

    private lateinit var data: MarketBuyOrderSupplyPreviewItem

    private var dataPosition: Int = 0

    private val counterColor by lazy { color(CommonR.color.text_normal) }
    /**
     * Passed as the last-counter index to both setTags and showLastCounter, so the two calls use
     * the same slot.
     */
    private val lastIndex: Int = -1

    init {
      // Remark editing is offered only outside AUTO. The same condition guards remarkText in bind2
      // and the RemarkManager registration in the fragment.
      if (orderMode != OrderMode.AUTO) {
        view.setOnRemarkClick {
          MoshiUtil.showRemarkDialog(
            view.context, data.assetInfo.appId,
            data.assetInfo.assetId,
            RemarkManager.getRemark(data.assetInfo.assetId),
            RemarkManager.getRemarkTag(data.assetInfo.assetId)
          )
        }
      }
      AssetPreview.bind(view, object : SafeClickListener() {
        override fun onDebouncedClick(v: View) {
          val info = data.assetInfo
          GoodsDetailRouter.open(
            view.context.asLaunchable(),
            assetId = info.assetId,
            items = listOf(
              GoodsDetailItem(
                goodsId = info.goodsId,
                assetInfo = info,
                originPage = when (orderMode) {
                  // AUTO and PACKAGE open detail as coming from the backpack, and both manual
                  // modes as coming from the inventory. The when has no else, so a new OrderMode
                  // must be mapped here before this compiles.
                  OrderMode.AUTO -> OriginPage.BACKPACK
                  OrderMode.PACKAGE -> OriginPage.BACKPACK
                  OrderMode.MANUAL, OrderMode.MANUAL_P2P -> OriginPage.INVENTORY
                },
                showMarket = false,
                showBargainButton = false
              )
            )
          )
        }
      }, true, assetGetter = { data.assetInfo }, onPreview = {})
      AssetPreview.bind(view.iconView, object : SafeClickListener() {
        override fun onDebouncedClick(v: View) {
          // Selectable items toggle and report the new state to the policy. Otherwise a popup
          // shows the server's reason, or a default text when that reason is null or blank.
          if (contract.isItemSelectable(dataPosition)) {
            view.checked = !view.checked
            contract.setSelected(dataPosition, view.checked)
          } else {
            val text = data.unavailableReason?.takeIf { !it.isBlank() }
              ?: string(R.string.supply_unavailable_default)
            view.popupText(text, 0)
          }
        }
      }, true, assetGetter = { data.assetInfo }, onPreview = {})
    }

    override fun bind2(dataPosition: Int, item: MarketBuyOrderSupplyPreviewItem) {
      this.data = item
      this.dataPosition = dataPosition
      with(view) {
        setDuringUpdate(true)
        moreText = if (orderMode == OrderMode.AUTO) string(R.string.more_auto) else ""
        nameText = item.goods?.name ?: ""
        // Every cell shows the buy order's price, not a value taken from the item.
        priceText = formatPrice(buyOrder.price)
        // The border color prefers the asset's extra info, then the goods' basic info, then an
        // empty string.
        setupIcon(
          item.iconUrl,
          item.assetInfo.extraInfo?.iconBorderColor ?: (item.goods?.basicInfo?.iconBorderColor ?: ""),
          item.assetInfo
        )
        bindAsset(item.assetInfo, specialFlag = item.goods?.specialFlag ?: false)
        stateText = if (!item.supplyable) {
          string(R.string.state_unavailable)
        } else {
          ""
        }
        // The checked state is re-read from the policy on every bind, because pooled and recycled
        // cells keep whatever state they showed last.
        checked = contract.isSelected(dataPosition)
        // The coupon label goes to one of two places, and only when fee coupons are enabled in the
        // app config. With no reminder it becomes the split text inside the tags; with a reminder
        // it moves to the last counter. For example, a present label and a blank reminder give
        // split text plus bindLastCounter(null).
        val couponLabel = item.feeDiscountCoupon?.label
        val belowPriceText = if (item.hasReminder) {
          item.reminderText
        } else null
        val showReminder = !belowPriceText.isNullOrBlank()

        setTags(
          tagColorMode = item.tagColorMode,
          tags = item.tagsFor(view),
          ignoredIndex = item.highlightIndex,
          splitText = if (!showReminder && !couponLabel.isNullOrBlank() && PersistentConfig.appDataConfig.feeCouponEnabled) couponLabel else null,
          lastIndex = lastIndex,
          counterColor = counterColor,
          goodsTags = GoodsTag.build(
            tagText = item.tagText,
            specialFlag = item.goods?.specialFlag ?: false,
            keychains = item.assetInfo.extraInfo?.keychains
          ),
          reminderText = belowPriceText,
          state = DisplayState.LOGIN_EXPIRED,
        )

        if (!couponLabel.isNullOrBlank() && showReminder && PersistentConfig.appDataConfig.feeCouponEnabled) {
          showLastCounter(couponLabel, lastIndex, counterColor)
        } else {
          bindLastCounter(null)
        }
        setShowRentInIcon(item.rentIn == true)
        showIconView(true)
        // Outside AUTO the remark is read fresh on each bind, so the remark receiver's full
        // refresh shows edits.
        remarkText =
          if (orderMode != OrderMode.AUTO) RemarkManager.getRemark(item.assetInfo.assetId) else null

        setDuringUpdate(false)
        invalidate()
      }
    }

  }

  /**
   * Each holder gets a pooled view plus the fragment's buyOrder and orderMode, which do not change
   * for the fragment's life.
   */
  override fun createDataViewHolder(parent: ViewGroup, holderContract: SelectionPolicy, viewType: Int): SupplyItemViewHolder {
    return SupplyItemViewHolder(viewPool.obtain() as AssetView, holderContract, buyOrder, orderMode)
  }

  /**
   * Both start at -1, so the first onSelectionUpdated call always counts as a change.
   */
  private var lastTotal = -1
  private var lastSelected = -1
  /**
   * True until the first performRequest, which then serves the argument data instead of calling
   * the network.
   */
  private var firstRequest = true

  private var selectedSteamId: String? = null

  @SuppressLint("ClickableViewAccessibility")
  private lateinit var bottomBarBinding: MarketGoodsSupplyBottomBarBinding
  @SuppressLint("SetTextI18n")
  private lateinit var headerBinding: MarketGoodsSupplyHeaderBinding

  /**
   * Registered in a field initializer because AndroidX requires result launchers to be registered
   * during fragment initialization. Results are forwarded only on RESULT_OK with non-null data,
   * and only when a callback is set.
   */
  private val activityLauncher: ActivityResultLauncher<Intent> =
    registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
      if (it.resultCode == Activity.RESULT_OK && it.data != null) {
        val result = ActivityResults.read(it.data!!)
        resultCallback?.invoke(result)
      }
    }

  private var resultCallback: ((ActivityResults.Payload) -> Unit)? = null

  /**
   * Any remark change triggers a full notifyDataSetChanged, whichever asset it concerned.
   */
  private val remarkReceiver: RemarkManager.Receiver by fragmentScoped(this) {
    object : RemarkManager.Receiver() {
      override fun onRemarkChanged(assetId: String) {
        adapter.notifyDataSetChanged()
      }
    }
  }

  /**
   * Replaces the stock search bar content with the supply header. The header holds a title worded
   * by mode, the ordered goods with its remaining count, an optional Steam account picker and the
   * order's specific tags.
   */
  override fun initSearchBar() {
    super.initSearchBar()
    val container = viewSearchBarContainer
    container.removeAllViews()
    headerBinding =
      MarketGoodsSupplyHeaderBinding.inflate(container.inflater(), container, true)
    headerBinding.title.text = getString(
      R.string.supply_title, getString(
        when(orderMode){
          OrderMode.AUTO-> R.string.supply_auto_hint
          OrderMode.MANUAL, OrderMode.MANUAL_P2P, OrderMode.PACKAGE ->  R.string.supply_manual_hint
        }
      )
    )
    with(headerBinding) {
      headerGoodsIcon.loadImage(buyOrder.iconUrl, buyOrder.iconBackground)
      headerName.text = goods.name
      headerCount.text = ("x" + buyOrder.remainingCount)
      // The picker appears only with more than one account and an initial id that matches one of
      // them. Picking another account calls reload, and performRequest then reads the selected id.
      if (orderMode != OrderMode.AUTO) {
        val steamAccount =
          SteamAccountManager.getAccounts().find { it.steamId == this@MarketGoodsSupplyFragment.initSteamId }
        if (SteamAccountManager.getAccounts().size > 1 && steamAccount != null) {
          steamAccountView.show()
          steamAccountView.setData(
            SteamAccountSearchItem.buildSearchItems(true),
            SteamAccountSearchItem.fromAccountInfo(steamAccount),
            true
          ) { reload() }
        } else {
          steamAccountView.gone()
        }
      }

      buyOrder.specificTags?.let {
        BuyOrderGoodsItemFullWidthSpecificStylesView.bindSpecificTags(
          specificType, it, ScreenUtils.getScreenWidth(this@MarketGoodsSupplyFragment.requireContext())
        )
      }
    }
  }

  /**
   * Replaces the selection bar with the supply bottom bar and wires up select-all and submit.
   */
  override fun initSelectionBar() {
    super.initSelectionBar()
    val container = viewSelectionBar
    container.removeAllViews()
    bottomBarBinding = MarketGoodsSupplyBottomBarBinding.inflate(container.inflater(), container, true)
    container.updateInsets()
    // Note: prevent click-through
    container.setOnTouchListener { _, _ -> true }
    bottomBarBinding.run {
      selectAll.setOnClick {
        // Unchecking clears every selection. Checking adds unselected supplyable items in list
        // order until the selected count reaches maxSelectable. For example, with a cap of 50 and
        // 3 already selected, at most 47 items are added in one applySelections call.
        if (!selectAll.isChecked) {
          adapter.deselectAll()
        } else {
          val max = maxSelectable
          val currentSelected = adapter.countSelectedExtras()
          val selected = adapter.selectedItems()
          val selections = ArrayList<Pair<Int, Boolean>>()
          adapter.items.forEachIndexed { index, item ->
            if (selections.size + currentSelected < max && item !in selected && (item as MarketBuyOrderSupplyPreviewItem).supplyable) {
              selections.add(index to true)
            }
          }
          adapter.applySelections(selections)
        }
      }

      submit.setOnClickListener(object : SafeClickListener() {
        override fun onDebouncedClick(view: View) {
          // PACKAGE and MANUAL_P2P show a configured prompt and submit only on confirm, reading
          // the selection at that moment. AUTO and MANUAL submit at once.
          when(orderMode){
            OrderMode.PACKAGE, OrderMode.MANUAL_P2P->{
              val textConfig = PersistentConfig.appDataConfig.textConfig
              textConfig.selectSupplyPrompt(textConfig.p2pSupplyPrompt, requireContext()).showPrompt(
                buffActivity,
                onConfirm = { submitItems(adapter.selectedItems().filterIsInstance<MarketBuyOrderSupplyPreviewItem>()) }
              )
            }
            OrderMode.AUTO, OrderMode.MANUAL->{
              submitItems(adapter.selectedItems().filterIsInstance<MarketBuyOrderSupplyPreviewItem>())
              // Unit gives both branches the same type for exhaustive.
              Unit
            }
          }.exhaustive
        }
      })
    }
  }

  /**
   * Only real changes reach the header and the full adapter refresh, which repaints every cell's
   * checked and selectable state.
   */
  override fun onSelectionUpdated(selected: Int, total: Int) {
    if (selected != lastSelected || total != lastTotal) {
      lastSelected = selected
      lastTotal = total
      updateSelectionHeader(selected)
      adapter.notifyDataSetChanged()
    }
  }

  /**
   * The selection cap is the smaller of the order's remaining count and the number of supplyable
   * items, further capped at 50 in every mode except AUTO. Example: with 80 supplyable and 120
   * remaining, the cap is 80 in AUTO and 50 in MANUAL. With only 10 remaining, it is 10 in every
   * mode.
   */
  private val maxSelectable: Int
    get() = adapter.items.filterIsInstance<MarketBuyOrderSupplyPreviewItem>().filter { it.supplyable }.size.let {
      var limit = min(buyOrder.remainingCount, it)
      limit = when (orderMode) {
        OrderMode.AUTO ->{
          limit
        }
        OrderMode.PACKAGE,OrderMode.MANUAL_P2P -> {
          min(limit, 50)
        }
        OrderMode.MANUAL ->{
          min(limit, 50)
        }
      }.exhaustive
      limit
    }

  private fun canSelectMore(): Boolean {
    val selected = adapter.countSelectedExtras()
    return selected < maxSelectable
  }

  /**
   * Items already selected stay selectable even at the cap, so they can be unchecked. Nothing is
   * selectable while a submit holds the lock.
   */
  override fun isItemSelectable(item: Any): Boolean {
    item as MarketBuyOrderSupplyPreviewItem
    return (item.supplyable && (item in adapter.selectedItems() || canSelectMore())) && !submitLocked
  }

  /**
   * Toasts success, sets RESULT_OK and finishes, so the calling screen sees the supply as
   * completed.
   */
  private fun showSuccessAndFinish(activity: BuffActivity) {
    val message = getString(R.string.supply_success)
    activity.toastLong(message)
    activity.setResult(Activity.RESULT_OK)
    activity.finish()
  }

  /**
   * Set by submitItems before the request and cleared by supply when the result is a failure.
   */
  private var submitLocked = false

  /**
   * With a cap of zero, the counter and bottom bar hide. Otherwise the bar shows the selected
   * count times the order price, passing 0.0 as the fallback for an unparsable price: 3 selected
   * at 12.5 formats 37.5. Select-all shows as checked once the cap is reached.
   */
  private fun updateSelectionHeader(selected: Int) {
    val max = maxSelectable
    if (max == 0) {
      headerBinding.subtitleCounter.hide()
      viewSelectionBar.hide()
    } else {
      headerBinding.subtitleCounter.show()
      headerBinding.subtitleCounter.text = getString(R.string.supply_selected, selected, max)
      viewSelectionBar.show()
      bottomBarBinding.submitText.text = PriceFormatter.format(selected * buyOrder.price.toDoubleSafe(0.0))
      bottomBarBinding.selectAll.isChecked = selected >= max
    }
  }

  /**
   * Runs in the UI scope, with the network call on IO. With fee coupons enabled, each AssetInfo is
   * copied with a coupon id: a single item takes the couponId argument, and several items each
   * take their own coupon. With coupons disabled, assets pass unchanged.
   */
  private fun supply(
    items: List<MarketBuyOrderSupplyPreviewItem>,
    couponId: String?,
    steamId: String?
  ): Job = launchOnUI {
    bottomBarBinding.submit.startLoading()

    val assets: ArrayList<AssetInfo> = arrayListOf()

    if (PersistentConfig.appDataConfig.feeCouponEnabled) {
        if (items.size == 1) {
          for (marketBuyOrderSupplyPreviewItem in items) {
            assets.add(marketBuyOrderSupplyPreviewItem.assetInfo.copy(
              couponId = couponId
            )
            )
          }
        }else{
          for (marketBuyOrderSupplyPreviewItem in items) {
            assets.add(marketBuyOrderSupplyPreviewItem.assetInfo.copy(
              couponId = marketBuyOrderSupplyPreviewItem.feeDiscountCoupon?.id
            )
            )
          }
        }
    } else {
      for (marketBuyOrderSupplyPreviewItem in items) {
        assets.add(marketBuyOrderSupplyPreviewItem.assetInfo)
      }
    }

    val result = asyncIO { viewModel.supply(buyOrder, orderMode, assets, steamId) }.await()
    // A MessageResult marks the button failed, shows the message and clears submitLocked so the
    // user can retry. OK falls through to the success handling.
    when (result) {
      is MessageResult -> {
        bottomBarBinding.submit.markFailed()
        toastLong(result.message)
        submitLocked = false
        return@launchOnUI
      }
      is OK -> Unit
    }.exhaustive
    bottomBarBinding.submit.markDone()
    // Once the supply has succeeded, the related list pages are marked for refresh.
    RefreshManager.markDirty(
      RefreshManager.Page.BUY_ORDER_SUPPLY, RefreshManager.Page.INVENTORY, RefreshManager.Page.SHELF_MANUAL,
      RefreshManager.Page.SHELF_DEPOSIT, RefreshManager.Page.SHELF_PACKAGE, RefreshManager.Page.SHELF_LEASE
    )
    when (orderMode) {
      // These modes expect the OK payload to be a BillOrdersResponse whose bill orders go on to a
      // trade flow. Without an explicit or current Steam id, the coroutine returns here.
      OrderMode.PACKAGE, OrderMode.MANUAL_P2P-> {
        val targetSteamId = steamId ?: SteamAccountManager.currentAccount()?.steamId ?: return@launchOnUI
        supplyBillOrders(((result as OK<*>).data as BillOrdersResponse).billOrders, targetSteamId)
      }
      OrderMode.MANUAL-> {
        // The dialog cannot be cancelled. Both buttons finish with RESULT_OK, and only the
        // positive one also shows the success toast.
        DialogBuilderHelper.builder(buffActivity).setMessage(getString(R.string.manual_title))
          .setPositiveButton(R.string.manual_ok) { _, _ ->
            showSuccessAndFinish(buffActivity)
          }
          .setNegativeButton(R.string.manual_cancel) { _, _ ->
            buffActivity.setResult(Activity.RESULT_OK)
            buffActivity.finish()
          }.setCancelable(false).show()
        InventoryEvents.notifyChanged()
      }
      OrderMode.AUTO->{
        toastLong(getString(R.string.auto_success, items.size))
        DelayHelper.delay(700L)
        buffActivity.setResult(Activity.RESULT_OK)
        buffActivity.finish()
      }
    }.exhaustive
  }

  /**
   * Locks selection, then calls supply with the lone item's coupon id and, outside AUTO, the
   * picked Steam id. The coupon id is null when zero or several items are selected.
   */
  @SuppressLint("InflateParams")
  private fun submitItems(items: List<MarketBuyOrderSupplyPreviewItem>): Job = launchOnUI {
    submitLocked = true
    val steamId = if (orderMode == OrderMode.AUTO) null else headerBinding.steamAccountView.getSelectedSteamID()
    supply(items, items.singleOrNull()?.feeDiscountCoupon?.id, steamId)
  }

  /**
   * Hands the bill order ids to TradeFlow in the supply scene. The progress listener drives the
   * loading dialog, and onFinished dismisses it.
   */
  private fun supplyBillOrders(billOrders: List<BillOrder>, steamId: String) {
    InventoryEvents.notifyChanged()
    val loadingDialog = LoadingDialog(requireContext())
    TradeFlow.start(
      buffActivity,
      TradeFlowParams(
        scene = TradeScene.SUPPLY,
        game = goods.game,
        billOrderIds = billOrders.map { it.id },
        sellOrderIds = emptyList(),
        payload = null,
        progressListener = createProgressListener(loadingDialog, this),
        lifecycleHolder = PageLifecycles.get().of(this),
        resultCallback = object : TradeFlowCallback() {
          override fun onFinished() {
            loadingDialog.dismiss()
          }
        }.bind(this),
        steamId = steamId,
      )
    )
  }

  private fun CoroutineScope.fetchSupplyFee(
    items: List<MarketBuyOrderSupplyPreviewItem>,
    couponIds: List<String>,
    onLoadStart: () -> Unit,
    onLoadFail: (String) -> Unit
  ): Deferred<BuyOrderSupplyFeeResponse.Fee> {
    return asyncCatching {
      onLoadStart()
      viewModel.fetchSupplyFee(buyOrder, items, couponIds, onLoadFail)
    }
  }

  /**
   * The toolbar title follows the mode and overrides titleTextResId for MANUAL, PACKAGE and
   * MANUAL_P2P. The remark receiver is registered only outside AUTO, matching onDestroyView.
   */
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    viewList.setHasFixedSize(true)
    viewToolbar.title=  getString(
        when(orderMode){
          OrderMode.AUTO->R.string.title_market_goods_supply
          OrderMode.MANUAL-> R.string.title_manual
          OrderMode.PACKAGE,OrderMode.MANUAL_P2P->R.string.title_package
        }
      )
    adapter.scrollDelayMs = 0L
    if (orderMode != OrderMode.AUTO) {
      RemarkManager.register(remarkReceiver)
    }
  }

  override fun onDestroyView() {
    if (orderMode != OrderMode.AUTO) {
      RemarkManager.unregister(remarkReceiver)
    }
    super.onDestroyView()
  }

  /**
   * Adds one to skip the header row when present. Returns if the row is not laid out or is already
   * fully visible; otherwise it scrolls smoothly to the row.
   */
  override fun onListItemTapped(dataPosition: Int) {
    val position = dataPosition + (if (header != null) 1 else 0)
    val holder = viewList.findViewHolderForAdapterPosition(position) ?: return
    if (layoutManager.isViewPartiallyVisible(holder.itemView, true, true)) {
      return
    }
    layoutManager.smoothScrollToPosition(viewList, null, position)
  }

  override fun onPostInitialize() {
    super.onPostInitialize()
    PageMonitor.register(this)
  }

  /**
   * Selection is cleared before reloading, so selected positions do not carry over onto the new
   * items.
   */
  override fun onReload() {
    adapter.deselectAll()
    super.onReload()
  }

  /**
   * Sets each item's goods from the arguments, and marks it supplyable only if the server lists
   * its asset id and it has no reminder. Outside AUTO, remarks from the response are stored. If
   * the server's P2P flag disagrees with a requested manual mode, the activity finishes on the
   * main thread as a success. The whole list comes back as one page.
   */
  override fun parseResponse(result: OK<*>): Pair<PageInfo, List<MarketBuyOrderSupplyPreviewItem>> {
    val response = result.data as MarketBuyOrderSupplyPreviewResponse
    val items = response.data.items
    for (item in items) {
      item.goods = goods
      item.supplyable = response.data.supplyableAssetIds.contains(item.assetInfo.assetId) && !item.hasReminder
      if (orderMode != OrderMode.AUTO && item.remark != null) {
        RemarkManager.putRemark(item.assetInfo.assetId, item.remark)
      }
    }
    val actualMode = if (orderMode == OrderMode.AUTO || orderMode == OrderMode.PACKAGE) {
      orderMode
    } else if (response.data.manualP2P) {
      OrderMode.MANUAL_P2P
    } else {
      OrderMode.MANUAL
    }
    if (actualMode != orderMode) {
      buffActivity.launchOnMain {
        showSuccessAndFinish(buffActivity)
      }
    }
    return PageInfo(items.size, 1, 1) to items
  }

  /**
   * The first call replays the argument data. Later, AUTO asks for a non-manual preview that is
   * never forced and has no Steam id. Other modes ask for a manual preview, pass force through and
   * use the selected account.
   */
  override suspend fun performRequest(startPage: Int, pageSize: Int, force: Boolean): ValidatedResult<*> {
    if (firstRequest) {
      firstRequest = false
      return OK(MarketBuyOrderSupplyPreviewResponse(initialData))
    }
    val manual = when (orderMode) {
      OrderMode.AUTO -> false
      OrderMode.MANUAL, OrderMode.MANUAL_P2P, OrderMode.PACKAGE -> true
    }
    val forceRefresh = when (orderMode) {
      OrderMode.AUTO -> false
      OrderMode.MANUAL, OrderMode.MANUAL_P2P, OrderMode.PACKAGE -> force
    }
    val steamId = if (orderMode == OrderMode.AUTO) {
      null
    } else {
      headerBinding.steamAccountView.getSelectedSteamID()
    }
    return SupplyPreviewRequest(buyOrder.game, buyOrder.id, manual, forceRefresh, steamId).call()
  }

  companion object {
    /**
     * Builds the bundle that the lazy fields read back. The models are stored as Moshi JSON and
     * the mode as a Serializable. The preview data is UTF-8 JSON compressed with ByteCompression,
     * which initialData inflates again.
     */
    fun newInstance(
      buyOrder: BuyOrder,
      goods: MarketGoods,
      orderMode: OrderMode,
      initialData: MarketBuyOrderSupplyPreviewResponse.Data,
      initSteamId: String?
    ): MarketGoodsSupplyFragment {

      val bundle = Bundle()
      bundle.putString("b", JsonIO.converter().moshi().adapter(BuyOrder::class.java).toJson(buyOrder))
      bundle.putString("g", JsonIO.converter().moshi().adapter(MarketGoods::class.java).toJson(goods))
      bundle.putString("s",initSteamId)
      bundle.putSerializable("o", orderMode)
      val dataJson = JsonIO.converter().moshi().adapter(MarketBuyOrderSupplyPreviewResponse.Data::class.java).toJson(initialData)
      bundle.putByteArray("d", ByteCompression.deflate(dataJson.toByteArray(Charsets.UTF_8), 6, 65536))
      return MarketGoodsSupplyFragment().also { it.arguments = bundle }
    }
  }
}
