/*
 * Shows a deposit screen with two pager tabs (recharge and refund), a balance header driven by the
 * view model, and a bottom sheet listing locked-balance details. onCreate wires the click
 * handlers, builds the pager through renderFragments, launches collection of the view model's
 * deposit info and only then calls load. The shared pager adapter's tab list drives the tab titles
 * and the choice of history records. Keyboard height changes are pushed from the activity to each
 * DepositFragment the fragment manager currently holds.
 */
package com.netease.buff.wallet_deposit.ui

import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayoutMediator
import com.netease.buff.core.BuffActivity as BaseActivity
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.MessageResult
import com.netease.buff.entry.WebActivity
import com.netease.buff.market.model.BalanceType
import com.netease.buff.wallet.response.WalletFrozenDetailResponse
import com.netease.buff.wallet_deposit.network.response.DepositInfoResponse
import com.netease.buff.wallet_deposit.ui.DepositPagerAdapter.DepositTab
import decoration.SpacingItemDecoration
import depositconfig.DepositUrls
import com.netease.buff.databinding.ActivityDepositBinding
import com.netease.buff.R
import depositviewmodel.DepositViewModel
import extensions.setOnSafeClickListener
import extensions.show
import utils.visibleIf
import extensions.formatPrice
import keyboard.KeyboardHeightObserver
import kotlinx.coroutines.launch
import router.WalletRecords
import router.WalletRecords.WalletRecordArg
import com.netease.buff.core.network.OkResult as SuccessResult
import com.netease.buff.databinding.DepositLockingBinding
import walletlist.FrozenTypeAdapter
import walletnetwork.DepositBalanceRequest

class DepositActivity : BaseActivity() {
  private lateinit var binding: ActivityDepositBinding

  private val viewModel: DepositViewModel by viewModels()

  private val adapter by lazy {
    DepositPagerAdapter(this)
  }

  /**
   * Read lazily from the "_arg" extra; null when the extra is absent or is not a WalletRecordArg.
   */
  private val argument by lazy {
    intent?.getSerializableExtra("_arg") as? WalletRecordArg
  }

  private fun renderFragments() {
    val tabs = listOf(DepositTab.Recharge, DepositTab.Refund)
    val pager = binding.viewPager
    // Clearing first keeps the list at exactly these two tabs if this method runs more than once.
    adapter.tabs.clear()
    adapter.tabs += tabs
    pager.adapter = adapter
    // A limit equal to the tab count keeps both pages alive, so both can receive the keyboard
    // callbacks below once created.
    pager.offscreenPageLimit = tabs.size
    TabLayoutMediator(
      binding.tabLayout,
      binding.viewPager
    ) { tab, i ->
      tab.text = adapter.tabs[i].title(this)
    }.attach()

    // Forwards keyboard changes to every deposit page
    KeyboardHeightObserver(activity, refreshRequestPadding = true, object : KeyboardHeightObserver.Listener {
      override fun onKeyboardHeightChanged(effective: Boolean, keyboardHeight: Int) {
        supportFragmentManager.fragments.forEach {
          (it as? DepositFragment)?.onKeyboardHeightChanged(effective, keyboardHeight)
        }
      }
    }, lifecycle)
  }

  /**
   * Valid only after renderFragments has filled adapter.tabs; the pager position indexes that list
   * directly.
   */
  private fun currentTab(): DepositTab = adapter.tabs[binding.viewPager.currentItem]

  private fun updateInfo(info: DepositInfoResponse.Data) {
    binding.amount.text = info.amount.formatPrice()
    // An unparsable value counts as zero, so "0.00" or a malformed string both hide the locking
    // label.
    val amountLocking = info.lockingAmount.toDoubleOrNull() ?: 0.0
    binding.amountLocking.visibleIf(amountLocking != 0.0)
    // The text is set even while the label is hidden.
    binding.amountLocking.text = getString(R.string.deposit_amount_locking, info.lockingAmount.formatPrice())
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = ActivityDepositBinding.inflate(layoutInflater)
    setContentView(binding.root)
    // Lets content draw behind the system bars.
    WindowCompat.setDecorFitsSystemWindows(window, false)
    binding.help.setOnSafeClickListener {
      WebActivity.launch(activity, url = DepositUrls.helpUrl, title = getString(R.string.deposit_help_title))
    }
    binding.histories.setOnSafeClickListener {
      // The when covers both tab kinds, so records open for whichever tab is showing at click
      // time.
      val type = when (currentTab()) {
        DepositTab.Recharge -> WalletRecords.HistoryArgs.Type.RECHARGE_LOG
        DepositTab.Refund -> WalletRecords.HistoryArgs.Type.REFUND_RECORD
      }
      WalletRecords.open(this, type = type)
    }

    // Each tap builds a fresh sheet, list and request; nothing is reused between taps.
    binding.amountLocking.setOnSafeClickListener {
      val sheetBinding = DepositLockingBinding.inflate(layoutInflater)
      sheetBinding.title.text = getString(R.string.deposit_locking_details_title)
      sheetBinding.loading.showLoading()
      sheetBinding.list.layoutManager = LinearLayoutManager(this)
      val smallGap = resources.getDimensionPixelOffset(R.dimen.deposit_list_padding)
      // The offset value truncates, while the size value rounds and is at least one pixel when
      // nonzero.
      val bigGap = resources.getDimensionPixelSize(R.dimen.deposit_list_spacing)
      sheetBinding.list.addItemDecoration(SpacingItemDecoration(resources, left = smallGap, right = smallGap, spacing = bigGap))

      // Loads the frozen balance details; also used by the retry button
      val load = {
        lifecycleScope.launch {
          val request: ApiRequest<WalletFrozenDetailResponse> = DepositBalanceRequest(BalanceType.DEPOSIT_BALANCE)
          val response = request.await()
          // Any response that is neither success nor message result leaves the sheet in its
          // loading state.
          if (response is SuccessResult<*>) {
            // The cast relies on this request yielding WalletFrozenDetailResponse on success.
            val items = (response.data as WalletFrozenDetailResponse).data.frozenTypes
            sheetBinding.list.adapter = FrozenTypeAdapter(items, this@DepositActivity)
            sheetBinding.loading.stopLoading()
            sheetBinding.placeholder.show()
          } else if (response is MessageResult) {
            sheetBinding.loading.setFailed(response.message)
          }
        }
      }
      // The request starts before the dialog is shown, so results may arrive while it is opening.
      load()
      // Retry reruns the same closure, launching a new coroutine against the same sheet views.
      sheetBinding.loading.setOnRetryListener {
        load()
      }

      val dialog = BottomSheetDialog(this)
      sheetBinding.close.setOnSafeClickListener {
        dialog.dismiss()
      }
      dialog.setContentView(sheetBinding.root)
      dialog.show()
    }

    renderFragments()

    // Collection lasts for the activity's lifecycleScope, so each new emission rewrites the
    // header.
    lifecycleScope.launch {
      viewModel.depositInfo.collect {
        updateInfo(it)
      }
    }
    // Called after the collector is launched.
    viewModel.load()
  }
}
