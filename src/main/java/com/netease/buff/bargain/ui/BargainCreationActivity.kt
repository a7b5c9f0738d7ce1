/*
 * Builds the buyer's counter-offer screen for one sell order. It shows the goods, displays a
 * lowest-price hint driven by BargainViewModel's state, and echoes the typed offer in dual
 * currencies. It then validates the offer before handing it to PayUtils for payment. The order
 * comes from the "_arg" intent extra, and buyer message templates are fetched at start and cached.
 * A chosen template's key travels with the payment, and on success the screen returns RESULT_OK
 * and finishes.
 */
package com.netease.buff.bargain.ui

import tracking.Analytics
import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.view.LayoutInflater
import androidx.activity.viewModels
import androidx.core.text.color
import androidx.lifecycle.lifecycleScope
import app.endpoints.OkResult
import app.endpoints.ApiEndpoints
import com.netease.buff.R
import com.netease.buff.databinding.BargainMessageBottomSheetBinding as BargainBottomSheetBinding
import com.netease.buff.databinding.BargainCreationBinding
import app.trade.contract.BargainContract
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.netease.buff.bargain.network.response.BargainMessageResponse
import com.netease.buff.bargain.ui.bargainMessage.BargainMessageUtils
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.model.config.NoteTextConfig
import com.netease.buff.core.network.MessageResult
import com.netease.buff.entry.WebActivity
import com.netease.buff.market.model.SellOrder
import util.appendText
import extensions.clearPriceEdit
import util.dpToPx
import extensions.formatPrice
import util.getDrawable
import extensions.hideIfEmpty
import extensions.launchSimple
import extensions.resolveColor
import app.util.setOnClickAction
import extensions.setStartDrawable
import extensions.withIOContext
import app.like.CurrencyFormatter
import app.like.formatDualCurrenciesFromDefault
import app.like.formatDualCurrenciesFromDefaultString
import kotlinx.coroutines.launch
import order.OrderMode
import origin.OriginPage
import app.pay.PayUtils
import app.bargain.request.BargainMessageRequest
import app.bargain.BargainMessageMode
import app.listing.router.BargainRouter
import viewmodel.BargainState
import viewmodel.BargainViewModel

/**
 * [BargainCreationActivity]
 * 还价创建界面
 */
class BargainCreationActivity : BuffActivity() {

  private lateinit var binding: BargainCreationBinding

  /**
   * The `!!` makes the first access throw if the extra is missing or of another type; sellOrder,
   * goodsIcon and goodsName below are all read from it.
   */
  private val args by lazy {
    (intent?.getSerializableExtra("_arg") as? BargainRouter.BargainCreationArgs)!!
  }

  private val sellOrder by lazy { args.sellOrder }
  private val goodsIcon by lazy { args.goodsIcon }
  private val goodsName by lazy { args.goodsName }
  private val viewModel by viewModels<BargainViewModel>()

  /**
   * Both callbacks default to no-ops, so the call in onCreate only fills the cache. An OkResult
   * stores the data for later taps, and a MessageResult clears the cache so the next tap fetches
   * again. Any other result leaves the cache as it was and calls neither callback.
   */
  private fun getBargainMessage(
    onLoaded: (BargainMessageResponse) -> Unit = {
      // 空实现
    },
    onError: (String) -> Unit = {
      // 空实现
    }
  ) = launchSimple {
    val response = withIOContext {
      // The request runs inside withIOContext, keyed by the buyer mode.
      BargainMessageRequest(BargainMessageMode.Buyer.key()).fetch()
    }
    if (response is OkResult) {
      bargainMessageResponse = response.data
      onLoaded(response.data)
    } else if (response is MessageResult) {
      bargainMessageResponse = null
      onError(response.message)
    }
  }

  private val bargainMessageDrawable by lazy {
    binding.bargainMessage.getDrawable(R.drawable.ic_bargain_message)
  }
  /**
   * Key of the template the user picked, or null when the default message is kept; it is sent as
   * messageId when paying.
   */
  private var selectedMessageKey: String? = null
  /**
   * Cache shared by the message-row click handler; null means it must be fetched before the sheet
   * can open.
   */
  private var bargainMessageResponse: BargainMessageResponse? = null
  override val pvTitleRes: Int = R.string.bargain_creation_title

  /**
   * Twenty dp in pixels, used as two corner radii of the message row's start drawable.
   */
  private val bottomSheetRadius by lazy { resources.dpToPx(20) }
  /**
   * The dialog is built on first use with the lazily inflated sheet layout. The same instance is
   * reused by every showBargainMessageSheet call and dismissed in onDestroy.
   */
  private val bottomSheetDialog by lazy {
    BottomSheetDialog(activity.launchableContext, R.style.BottomSheetDialogTheme).apply {
      setContentView(bottomSheetDialogBinding.root)
    }
  }
  private val bottomSheetDialogBinding by lazy {
    BargainBottomSheetBinding.inflate(
      LayoutInflater.from(activity),
      null, false
    )
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    binding = BargainCreationBinding.inflate(layoutInflater)
    setContentView(binding.root)

    // 商品信息
    binding.goodsInfo.run {
      bindBasicInfo(goodsIcon, sellOrder.appId, sellOrder.assetInfo)
      bindSubtitle(goodsName)
      bindPriceInfo(
        sellOrder.price.formatDualCurrenciesFromDefaultString(),
        this@BargainCreationActivity.resolveColor(R.attr.colorTextPrice)
      )
      bindAssetInfo(
        assetInfo = sellOrder.assetInfo,
        goods = sellOrder.goods,
        isBargainPage = true
      )
      bindSellerInfo(
        sellOrder.assetInfo,
        showSellerAvatar = false,
        allowBargain = true,
        sellOrderId = sellOrder.id,
        isForBargainPage = true,
        originPage = OriginPage.STORE
      )
      setSellerState(sellOrder.assetId, sellOrder.mode)
      stateListAnimator = null
    }

    // Collects view-model state for the activity's lifetime. Idle and Loading clear the hint, and
    // PriceLoaded rebuilds it.
    lifecycleScope.launch {
      viewModel.state.collect {
        when (it) {
          is BargainState.Idle -> {
            binding.bargainPriceInfo.text = ""
          }

          BargainState.Loading -> {
            binding.bargainPriceInfo.text = ""
          }

          is BargainState.PriceLoaded -> {
            // An unparsable price or "0" becomes 0.0, so only the base sentence is shown. A
            // positive price such as "80" adds the lowest-price label and 80 in dual currencies.
            val lowestPrice = it.price.toDoubleOrNull() ?: 0.0
            val text = SpannableStringBuilder().apply {
              appendText(getString(R.string.bargain_price_info))
              if (lowestPrice > 0) {
                appendText(", ")
                appendText(getString(R.string.bargain_lowest_price))
                appendText(" ")
                appendText(lowestPrice.formatDualCurrenciesFromDefault())
              }
            }
            binding.bargainPriceInfo.text = text
          }
        }
      }
    }
    // Starts the view model's load for this sell order, which feeds the states handled above.
    viewModel.loadAssetId(sellOrder.id)
    NoteTextConfig.bind(
      PersistentConfig.appConfigOrDefault.appDataConfig.textConfig.bargainingNote,
      binding.rules
    )
    binding.priceEdit.addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // 空实现
      }

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // 空实现
      }

      @SuppressLint("SetTextI18n")
      override fun afterTextChanged(s: Editable) {
        val price = s.toString()
        val newText = SpannableStringBuilder().apply {
          color(this@BargainCreationActivity.resolveColor(R.attr.colorTextPrice)) {
            appendText(getString(R.string.bargain_offer_price))
            appendText(": ")
          }
          appendText(price.formatDualCurrenciesFromDefaultString())
        }
        binding.lowestPriceText.text = newText
      }
    })
    // 价格输入提示
    binding.priceEdit.hint = SpannableStringBuilder().apply {
      append(CurrencyFormatter.yenSymbol)
      append("\u202f")
      append(getString(R.string.bargain_price_hint))
    }
    // 开始按钮点击事件
    binding.startBargainButton.setOnClickAction {
      // The checks run in order, and each failure clears the field, shows a long toast and stops:
      // unparsable, not positive, below the known lowest price, then not below the listing price.
      // Example with a listing of 100 and a lowest price of 80: 79 fails the third check, 100
      // fails the fourth, and 85 goes on to the sticker check.
      val priceText = binding.priceEdit.text.toString()
      val price = priceText.toDoubleOrNull()
      if (price == null) {
        binding.priceEdit.clearPriceEdit()
        toastLong(getString(R.string.bargain_price_invalid))
        return@setOnClickAction
      }
      if (price <= 0) {
        binding.priceEdit.clearPriceEdit()
        toastLong(getString(R.string.bargain_price_not_positive))
        return@setOnClickAction
      }
      // When the view model has no parsable lowest price, the lower-bound check is skipped.
      val lowestPrice = viewModel.lowestPrice()?.toDoubleOrNull()
      if (lowestPrice != null && price < lowestPrice) {
        binding.priceEdit.clearPriceEdit()
        toastLong(getString(R.string.bargain_price_below_lowest, lowestPrice.formatDualCurrenciesFromDefault()))
        return@setOnClickAction
      }
      // A listing price that can't be parsed counts as 0.0, so every positive offer is rejected
      // here.
      if (price >= (sellOrder.price.toDoubleOrNull() ?: 0.0)) {
        binding.priceEdit.clearPriceEdit()
        toastLong(getString(R.string.bargain_price_too_high))
        return@setOnClickAction
      }
      // When checkStickerWarning returns true, payment is not started from this click.
      if (PayUtils.checkStickerWarning(activity, sellOrder)) return@setOnClickAction
      startBargaining(sellOrder, price)
    }

    // 帮助按钮点击事件
    binding.help.setOnClickAction {
      WebActivity.launch(
        this,
        url = ApiEndpoints.helpCounteroffer(),
        title = getString(R.string.bargain_help_title)
      )
    }

    binding.bargainMessage.hideIfEmpty()
    binding.bargainMessage.setStartDrawable(
      bargainMessageDrawable,
      bottomRightRadiusPx = bottomSheetRadius,
      topLeftRadiusPx = bottomSheetRadius,
    )
    // Prefetches templates with no callbacks so the first tap usually finds them cached.
    getBargainMessage()
    // On a cache hit, the sheet opens at once. Otherwise a loading indicator is shown while the
    // templates are fetched again, and it stops before either opening the sheet or showing the
    // error message.
    binding.bargainMessage.setOnClickAction {
      if (bargainMessageResponse == null) {
        binding.loading.startLoading()
        getBargainMessage(
          {
            binding.loading.stopLoading()
            showBargainMessageSheet(it)
          },
          {
            binding.loading.stopLoading()
            toastShort(it)
          }
        )
      } else {
        showBargainMessageSheet(bargainMessageResponse!!)
      }
    }
  }

  private fun showBargainMessageSheet(response: BargainMessageResponse) {
    val activity = activity
    // Templates whose text contains the historical-highest-price placeholder are excluded; the
    // rest keep their order.
    val messages = response.data.items.filterNot {
      it.text.contains("[[history_highest_bargain_price]]")
    }.toMutableList()
    // Picking an item stores its key and shows its text. Clearing resets the key to null and
    // restores the default label. Both paths dismiss the shared dialog.
    BargainMessageUtils.showMessageSheet(
      activity = activity,
      bottomSheetDialog = bottomSheetDialog,
      bottomSheetDialogBinding = bottomSheetDialogBinding,
      bargainMessageMode = BargainMessageMode.Buyer,
      messages = messages,
      onItemChosen = {
        selectedMessageKey = it.key
        binding.bargainMessage.setText(it.text)
        bottomSheetDialog.dismiss()
      },
      onClearChosen = {
        selectedMessageKey = null
        binding.bargainMessage.setText(getString(R.string.bargain_message_default))
        bottomSheetDialog.dismiss()
      },
    )
  }

  override fun onDestroy() {
    super.onDestroy()
    // Dismisses the dialog when the activity is destroyed.
    bottomSheetDialog.dismiss()
  }

  /**
   * selectedMessageKey is read at call time, so the last template chosen before the click is sent
   * along with the formatted price.
   */
  private fun startBargaining(sellOrder: SellOrder, price: Double) = launchSimple {
    PayUtils.launchSellOrderPay(
      scope = lifecycleScope,
      context = activity,
      launcher = activity,
      price = price.formatPrice(),
      gameId = sellOrder.game,
      sellOrderId = sellOrder.id,
      messageId = selectedMessageKey,
      button = binding.startBargainButton,
      host = activity,
      allowChangeSteamAccount = true,
      contract = object : BargainContract {
        // A non-null lowest price from the payment flow is pushed into the view model. This
        // refreshes the hint and the lower bound the next click checks.
        override fun onLowestPriceUpdated(lowestBargainPrice: String?) {
          lowestBargainPrice?.let { viewModel.emit(BargainState.PriceLoaded(it)) }
        }

        override fun onSuccess() {
          // RESULT_OK tells the caller the counter-offer went through, before the screen closes
          // and the success event is tracked.
          setResult(RESULT_OK)
          finish()
          Analytics.track(Analytics.Event.BARGAIN_SUCCESS)
        }
      }
    )
  }
}
