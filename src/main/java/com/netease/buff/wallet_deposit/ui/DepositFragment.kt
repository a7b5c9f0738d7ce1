/*
 * Each page takes its tab from its arguments and labels its button to match. On submit it checks
 * the typed amount, sends it as a recharge or refund request and keeps the button disabled until
 * the answer comes. A success clears the input and reloads the view model shared with the
 * activity. A failure shows the server's message.
 */
package com.netease.buff.wallet_deposit.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import app.wallet.DepositRouter
import com.netease.buff.R
import com.netease.buff.core.BaseFragment
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import com.netease.buff.databinding.DepositPageBinding
import com.netease.buff.wallet_deposit.network.request.DepositTransferRequest
import com.netease.buff.wallet_deposit.ui.DepositPagerAdapter.DepositTab
import depositviewmodel.DepositViewModel
import extensions.setOnSafeClickListener

/**
 * A page of the deposit screen: an amount paid into the deposit ([DepositTab.Recharge]) or
 * refunded from it ([DepositTab.Refund]). The screen's balance is read again after each one.
 */
class DepositFragment : BaseFragment() {

    companion object {
        /**
         * The tab is stored by its enum name; the tab getter parses it back with valueOf and falls
         * back to Recharge when the entry is missing.
         */
        private const val ARG_TAB = "tab"

        fun create(tab: DepositTab): DepositFragment =
            DepositFragment().apply { arguments = bundleOf(ARG_TAB to tab.name) }
    }

    private lateinit var binding: DepositPageBinding

    /**
     * Scoped to the activity, so every page and the host see the same data, and one page's load()
     * updates the balance for the whole screen.
     */
    private val viewModel: DepositViewModel by activityViewModels()

    private val tab: DepositTab
        get() = DepositTab.valueOf(requireArguments().getString(ARG_TAB) ?: DepositTab.Recharge.name)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DepositPageBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.submit.setText(
            when (tab) {
                DepositTab.Recharge -> R.string.deposit_page_recharge_submit
                DepositTab.Refund -> R.string.deposit_page_refund_submit
            }
        )
        binding.submit.setOnSafeClickListener { submit() }
        // The pay flow opens the screen with the sum the user is short of: the payment page starts with it.
        val amount = requireActivity().intent.getIntExtra(DepositRouter.EXTRA_AMOUNT, 0)
        // Only a fresh Recharge page with a positive amount is prefilled; a page restored from
        // saved state keeps what the user typed.
        if (tab == DepositTab.Recharge && amount > 0 && savedInstanceState == null) binding.amountInput.setText(amount.toString())
    }

    private fun submit() {
        val amount = binding.amountInput.text.toString().trim()
        // Non-numeric, zero or negative input stops here without a request; for example "abc"
        // gives 0.0 and shows the toast. The trimmed text itself is what gets sent.
        if ((amount.toDoubleOrNull() ?: 0.0) <= 0.0) {
            toastLong(getString(R.string.deposit_page_amount_invalid))
            return
        }
        // Blocks a second submit while the request runs; it is enabled again whatever the result.
        binding.submit.isEnabled = false
        launchOnUI {
            val result = DepositTransferRequest(amount, refund = tab == DepositTab.Refund).execute()
            binding.submit.isEnabled = true
            when (result) {
                is MessageResult -> toastLong(result.message)
                is OkResult -> {
                    binding.amountInput.setText("")
                    toastLong(getString(R.string.deposit_page_done))
                    viewModel.load()
                }
            }
        }
    }

    /** Keeps the page's content above the keyboard while it shows. */
    fun onKeyboardHeightChanged(effective: Boolean, keyboardHeight: Int) {
        // The keyboard can report before onCreateView has run, when there is no view to pad yet.
        if (!this::binding.isInitialized) return
        val root = binding.root
        // While the keyboard counts, the bottom padding equals its height; otherwise the bottom
        // takes the top padding, so a top of 16 gives a bottom of 16.
        root.setPadding(root.paddingLeft, root.paddingTop, root.paddingRight, if (effective) keyboardHeight else root.paddingTop)
    }
}
