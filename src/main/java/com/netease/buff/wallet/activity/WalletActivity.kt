/*
 * Shows a wallet screen with balances and their help dialogs, entries for recharge, withdraw,
 * records, collection settings and FAQ, a refund link, an auth-status banner, a one-time
 * notification and a direct-payment fragment. onCreate renders any cached summary at once, then
 * requests fresh data, syncs switch settings and loads the notification. onReResume refreshes the
 * summary, auth info and recharge entry, and onResume re-shows the cache and loads bank cards.
 * State is shared through the binding, the cached summary and UserInfoConfigStore flags, which
 * each sync refreshes before the matching views are redrawn.
 */
package com.netease.buff.wallet.activity

import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.view.WindowCompat
import app.ui2.ViewAnimator as ValueAnimations
import auth.EjzbAuthState
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import storage.LocalSettings
import com.netease.buff.core.ApiUrlBuilder as Urls
import com.netease.buff.core.network.MessageResult
import com.netease.buff.entry.WebActivity
import com.netease.buff.userCenter.network.response.WalletSummaryResponse
import com.netease.buff.R as WalletR
import com.netease.buff.databinding.ActivityWalletBinding
import ui.dialog.DialogBuilderHelper
import ui.dialog.DelayHelper as Delays
import helper.HtmlHelper as DialogText
import app.like.formatDefaultCurrencyString as formatOrNull
import listener.SingleClickListener
import com.netease.buff.account.network.SwitchSettings
import app.userCenter.request.BankCardsRequest
import request.DepositCallbackRequest
import app.userCenter.request.WalletNotificationRequest
import app.userCenter.request.WalletSummaryRequest
import app.endpoints.OkResult
import app.listing.router.PreferencesNavigator
import router.DirectPaymentRouter
import router.EjzbRouter
import router.PaymentRouter
import app.listing.router.WalletLogRouter
import app.listing.router.WalletRouter
import app.userinfo.config.UserInfoConfigStore
import extensions.appendWithSpan
import kotlinx.coroutines.async
import extensions.exhaustive
import extensions.getColorCompat
import extensions.gone
import androidx.core.view.isVisible
import util.launchIgnoreErrors
import utils.launchOnWorkers
import util.setProperOnClickListener
import extensions.visible
import extensions.withIO

class WalletActivity : BuffActivity() {

    /**
     * Set in onCreate and read by every other method, so none of them may run before inflation.
     */
    lateinit var binding: ActivityWalletBinding

    companion object {
        /**
         * Passed to EjzbRouter.startAuth; onActivityResult matches it to re-sync auth info instead
         * of handing the result to super.
         */
        private const val REQUEST_CODE_AUTH = 1
    }

    /**
     * Read lazily from the "_arg" extra; the !! throws if the extra is missing or is not a
     * WalletArgs, first hit at the deposit callback in onCreate.
     */
    val args: WalletRouter.WalletArgs by lazy {
        (intent?.getSerializableExtra("_arg") as? WalletRouter.WalletArgs)!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityWalletBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Lets the layout draw edge to edge behind the system bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        DepositCallbackRequest.send(args.depositCallbackInfo)

        // Because this makes balanceLayout visible before rendering, a cached start skips the
        // expand animation in renderSummary.
        showCachedSummary()

        binding.balanceAlipayBlock.setOnClickListener(object : SingleClickListener() {
            override fun onDebouncedClick(v: View) {
                DialogBuilderHelper.builder(activity).setMessage(DialogText.fromHtml(getString(R.string.wallet_alipay_balance_help))).show()
            }
        })
        binding.balanceBlock.setOnClickListener(object : SingleClickListener() {
            override fun onDebouncedClick(v: View) {
                DialogBuilderHelper.builder(activity).setMessage(DialogText.fromHtml(getString(R.string.wallet_balance_help))).show()
            }
        })
        binding.frozenBalanceBlock.setOnClickListener(object : SingleClickListener() {
            override fun onDebouncedClick(v: View) {
                DialogBuilderHelper.builder(activity).setMessage(DialogText.fromHtml(getString(R.string.wallet_frozen_balance_help))).show()
            }
        })

        // true renders from the stored flags now, then syncs the switches and renders once more.
        populateRechargeEntry(true)
        binding.withdraw.setOnClickListener(object : SingleClickListener() {
            override fun onDebouncedClick(v: View) {
                PaymentRouter.startWithdraw(activity)
            }
        })
        binding.records.setOnClickListener(object : SingleClickListener() {
            override fun onDebouncedClick(v: View) {
                WalletLogRouter.launchWalletLog(activity)
            }
        })
        binding.collectionSettings.setProperOnClickListener {
            PreferencesNavigator.startCollectionSettings(activity)
        }
        binding.faq.setOnClickListener(object : SingleClickListener() {
            override fun onDebouncedClick(v: View) {
                WebActivity.launch(
                    activity,
                    url = Urls.url("/m/help#buff_wallet_faq"),
                    title = getString(R.string.wallet_faq_title),
                )
            }
        })

        // Draws the banner from stored auth info before the network sync in updateEjzbAuthInfo
        // replaces it.
        showEjzbAuthStatus()

        // false becomes WalletSummaryRequest(true), so the request may be served from cache here.
        loadData(false)
        updateEjzbAuthInfo()
        loadNotification()

        showDirectPaymentEntryWithSwitch()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result for the auth request, whatever resultCode is, triggers a re-sync of the auth
        // state.
        if (requestCode == REQUEST_CODE_AUTH) {
            updateEjzbAuthInfo()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onReResume() {
        super.onReResume()

        // true forces a fresh summary request when the screen comes back.
        loadData(true)
        updateEjzbAuthInfo()
        populateRechargeEntry(true)
    }

    /**
     * Returns true only when cached data was rendered; the callers here ignore the value.
     */
    fun showCachedSummary(): Boolean {
        WalletSummaryResponse.cachedData?.let {
            binding.balanceLayout.visible()

            renderSummary(it)

            return true
        }

        return false
    }

    fun populateRechargeEntry(requestLatest: Boolean) {
        // The hidden flag wins over the closed flag: recharge and its divider disappear and no
        // click listener is set.
        if (UserInfoConfigStore.rechargeEntryHidden) {
            binding.recharge.gone()
            binding.divider1.gone()
            return
        }
        binding.recharge.visible()
        binding.divider1.visible()
        // rechargeEntryClosed is read at click time, so a later sync changes the outcome without
        // rebinding.
        binding.recharge.setOnClickListener(object : SingleClickListener() {
            override fun onDebouncedClick(v: View) {
                if (UserInfoConfigStore.rechargeEntryClosed) {
                    DialogBuilderHelper.builder(activity).setTitle(R.string.recharge_closed_title).setMessageRes(R.string.recharge_closed_message).setPositiveButton(R.string.ok, null).setCancelable(false).show()
                } else {
                    PaymentRouter.startRecharge(activity)
                }
            }
        })

        // The nested call passes false, so each sync is followed by exactly one redraw and no
        // further sync.
        if (requestLatest) {
            launchIgnoreErrors {
                SwitchSettings.syncer.sync(
                    SwitchSettings.Key.RECHARGE_ENTRY_CLOSED,
                    SwitchSettings.Key.RECHARGE_ENTRY_HIDDEN,
                )
                populateRechargeEntry(false)
            }
        }
    }

    fun renderSummary(data: WalletSummaryResponse.Data) {
        with(binding) {
            // Only a hidden layout gets the expand animation; one already shown by the cache is
            // just updated.
            if (!balanceLayout.isVisible) {
                balanceLayout.visible()
                // Once laid out, expand the balance layout to its measured height.
                val view: View = balanceLayout
                val viewTreeObserver = view.viewTreeObserver
                // Waiting for pre-draw guarantees balanceLayout has a measured height; returning
                // false skips that frame so the animator controls the first visible height.
                viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        // The listener removes itself so the animation starts once; if the
                        // captured observer is dead, it is removed from the view's current
                        // observer.
                        if (viewTreeObserver.isAlive) {
                            viewTreeObserver.removeOnPreDrawListener(this)
                        } else {
                            view.viewTreeObserver.removeOnPreDrawListener(this)
                        }
                        // Runs BalanceHeightSetter for 300 ms against the measured full height.
                        ValueAnimations.animate(BalanceHeightSetter(this@with, balanceLayout.height), 300L)
                        return false
                    }
                })
            }
            balanceLabel.text = getString(R.string.wallet_balance_label)
            balance.text = data.totalUnfrozenAmount.formatOrNull()
            // A non-numeric amount counts as 0.0; the Alipay block is only shown here and
            // otherwise keeps its current visibility.
            if ((data.aliPayAmount.toDoubleOrNull() ?: 0.0) != 0.0) {
                balanceAlipayBlock.visible()
                balanceAlipayLabel.text = getString(R.string.wallet_alipay_balance_label)
                balanceAlipay.text = data.aliPayAmount.formatOrNull()
            }
            frozenBalance.text = data.frozenTotal.formatOrNull()
            renderRechargeRefund(data.alipayRefundInfo)
        }
    }

    /**
     * null hides the refund group; otherwise the link opens pageUrl with pageTitle as the title.
     */
    fun renderRechargeRefund(rechargeRefund: WalletSummaryResponse.RechargeRefund?) {
        if (rechargeRefund == null) {
            binding.rechargeRefundGroup.gone()
        } else {
            binding.rechargeRefundGroup.visible()
            binding.rechargeRefundText.text = rechargeRefund.pageTitle
            binding.rechargeRefund.setProperOnClickListener {
                WebActivity.launch(
                    activity,
                    url = rechargeRefund.pageUrl,
                    title = rechargeRefund.pageTitle,
                )
            }
        }
    }

    // Balance popup

    private class BalanceHeightSetter(
        private val binding: ActivityWalletBinding,
        private val fullHeight: Int,
    ) : (Float) -> Unit {
        /**
         * Height is fullHeight scaled by value and truncated, e.g. 400 px at 0.25 gives 100 px.
         */
        override fun invoke(value: Float) {
            binding.balanceLayout.layoutParams.height = (fullHeight * value).toInt()
            // Assigning layoutParams back makes the view request a new layout; changing the height
            // field alone would not.
            binding.balanceLayout.layoutParams = binding.balanceLayout.layoutParams
        }
    }

    fun loadData(ignoreCache: Boolean) = launchIgnoreErrors {
        // The delay starts before the request and is awaited after it, so a fast response still
        // waits out the minimum before rendering.
        val delay = Delays.MinimumDelay()
        // async followed directly by await runs the request sequentially within this coroutine.
        val information = async { WalletSummaryRequest(!ignoreCache).getResult() }.await()
        delay.await()
        when (information) {
            is OkResult -> {
                renderSummary((information.data as WalletSummaryResponse).data)
            }
            is MessageResult -> {
                // On failure the message is toasted and the balances already shown stay in place.
                toastLong(information.message)
            }
        }
    }

    // Buff notify

    fun loadNotification() = launchIgnoreErrors {
        val result = async {
            // Requested silently; a MessageResult is dropped without any feedback.
            WalletNotificationRequest().apply { setSilent(true) }.getResult()
        }.await()
        when (result) {
            is OkResult -> {
                val content = result.data.data.text
                val notificationId = result.data.data.id
                // A mutable copy of the stored dismissed ids; choosing not to show again adds this
                // id and writes the whole list back.
                val dismissedNotification = LocalSettings.walletNotifyTexts.toMutableSet()
                // The checks run in order: an already dismissed id, empty or null text, then a
                // missing id; the dialog appears only if none match.
                when {
                    notificationId in dismissedNotification -> {}
                    content == null || content.isEmpty() -> {}
                    notificationId == null || notificationId.isEmpty() -> {}
                    else -> {
                        DialogBuilderHelper.builder(activity).setMessage(content)
                            .setNegativeButton(R.string.dont_show_again) { _, _ ->
                                dismissedNotification.add(notificationId)
                                LocalSettings.walletNotifyTexts = dismissedNotification.toList()
                            }.show()
                    }
                }
            }
            is MessageResult -> {}
        }
    }

    //EJZB

    private fun showEjzbAuthStatus() {
        val authStatus = UserInfoConfigStore.ejzbAuthInfo?.authStatus
        // Maps the stored raw status to an enum entry by value; a null or unknown status falls to
        // else and hides the banner.
        when (authStatus?.let { status -> EjzbAuthState.values().firstOrNull { it.value == status } }) {
            EjzbAuthState.EXPIRED -> {
                val spannableStringBuilder = SpannableStringBuilder()
                spannableStringBuilder.appendWithSpan(getString(R.string.ejzb_auth_expired))
                // The clickable part starts the auth flow for a result under REQUEST_CODE_AUTH.
                spannableStringBuilder.appendWithSpan(getString(R.string.ejzb_auth_renew), object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        EjzbRouter.startAuth(this@WalletActivity.activity, REQUEST_CODE_AUTH)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        // Sets both the text and link colour and underlines the span so it reads
                        // as a link.
                        ds.color = this@WalletActivity.getColorCompat(R.color.text_link)
                        ds.linkColor = this@WalletActivity.getColorCompat(R.color.text_link)
                        ds.isUnderlineText = true
                    }
                })
                binding.ejbzAuthError.text = spannableStringBuilder
                // Without LinkMovementMethod the TextView would not deliver clicks to the
                // ClickableSpan.
                binding.ejbzAuthError.movementMethod = LinkMovementMethod.getInstance()
                binding.ejbzAuthError.visible()
            }
            EjzbAuthState.NO_AUTH -> {
                binding.ejbzAuthError.gone()
            }
            EjzbAuthState.VALID -> {
                binding.ejbzAuthError.gone()
            }
            else -> {
                binding.ejbzAuthError.gone()
            }
        }.exhaustive
    }

    /**
     * Syncs EJZB_AUTH, then redraws the banner from the refreshed store; a failure toasts its
     * message instead.
     */
    private fun updateEjzbAuthInfo() = activity.launchIgnoreErrors {
        when (val result = SwitchSettings.syncer.sync(SwitchSettings.Key.EJZB_AUTH)) {
            is MessageResult -> {
                toastShort(result.message)
            }
            is OkResult -> {
                showEjzbAuthStatus()
            }
        }
    }

    // direct payment

    fun replaceFragment() {
        // The factory may return null, in which case nothing is attached.
        DirectPaymentRouter.createEntryFragment(
            supportFragmentManager,
            classLoader,
        )?.let {
            // replace rather than add, so repeated calls swap the fragment in the container
            // instead of stacking copies.
            supportFragmentManager.beginTransaction().replace(WalletR.id.direct_payment_container, it).commit()
        }
    }

    // Bankcard

    fun loadBankCards() = launchOnWorkers {
        // The result is discarded here; the request is sent on every onResume.
        BankCardsRequest(false).getResult()
    }

    fun showDirectPaymentEntryWithSwitch() {
        // A stored true attaches the fragment at once; otherwise the flag is synced on IO and the
        // fragment is attached only if the synced allowOpenAlipayZFT is true.
        if (UserInfoConfigStore.allowOpenAlipayZft) {
            replaceFragment()
        } else {
            launchIgnoreErrors {
                val userMetaList = withIO {
                    SwitchSettings.syncer.sync(SwitchSettings.Key.ALLOW_OPEN_ALIPAY_ZFT)
                }

                if (userMetaList is OkResult && userMetaList.data.data.userMetaList.allowOpenAlipayZFT) {
                    replaceFragment()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Re-renders cached data on each resume, before the fresh summary from onReResume arrives.
        showCachedSummary()
        loadBankCards()
    }
}
