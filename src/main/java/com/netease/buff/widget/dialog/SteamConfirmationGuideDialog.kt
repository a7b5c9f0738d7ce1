/*
 * Runs a set of modal dialogs around Steam trade confirmation. The first is a three-step image
 * guide whose progress is saved in AppSession. The others are a batch-trade notice, a
 * Steam-profile choice check, and a partner-info panel with a countdown. Each guide dialog gets
 * its image from loadImage, which loads a URL taken from a string resource into ImageTarget.
 * ImageTarget drives the dialog's loading view. The partner-info panel is filled by
 * populatePartnerSteamInfoConfirmDialog and refreshed through onRefreshed. Both end in
 * bindPartnerSteamInfo.
 */
package com.netease.buff.widget.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.netease.buff.entry.WebActivity
import com.netease.buff.market.model.P2PTradePartnerSteamInfo
import com.netease.buff.market.model.P2PTradePartnerSteamInfoDisplay
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.market.network.response.BillOrderPartnerSteamInfoResponse
import com.netease.buff.market.network.response.TradePartnerSteamInfoResponse
import com.netease.buff.widget.dialog.steamInfoChoice.SteamInfo
import com.netease.ps.sly.candy.view.ProgressButton
import com.netease.ps.sparrow.activity.ActivityLaunchable
import util.CoroutineUtils
import ui.dialog.DialogBuilderHelper as DialogFactory
import ui.dialog.HtmlFormatter
import jw.LaunchableHost
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import qe.AppSession
import qv.SteamInfoChoiceAdapter
import qv.SteamInfoChoiceItem
import qv.SteamInfoChoiceRequest
import com.netease.buff.databinding.PartnerInfoDialogBinding
import com.netease.buff.databinding.SteamConfirmationGuideDialogBinding
import com.netease.buff.databinding.SteamInfoChoiceDialogBinding
import res.StringRes
import util.dpToPx
import util.findActivity
import extensions.disable
import extensions.gone
import sv.launchInScope
import extensions.onClick
import util.showToast
import extensions.toLaunchable
import extensions.visible
import we.HelpUrls
import xe.HelpCenter
import java.util.Random

object SteamConfirmationGuideDialog {
    /**
     * Each step holds a string resource ID; loadImage resolves it with getString and uses the text
     * as the URL of that step's guide image.
     */
    enum class DialogStep(val urlResId: Int) {
        SINGLE_STEP_1(StringRes.skins_inventory_confirmation_anti_scam_check),
        SINGLE_STEP_2(StringRes.skins_inventory_confirmation_anti_scam_check_help_2),
        SINGLE_STEP_3(StringRes.skins_inventory_confirmation_anti_scam_check_help_3),
        BATCH(StringRes.skins_common_batch);
    }

    /**
     * For a non-batch call, AppSession chooses the start. If the guide was ignored, onDismissed
     * runs at once with no dialog. If it was shown before, the user goes straight to step 3.
     * Otherwise the chain runs 1 → 2 → 3. A batch call always starts at step 1.
     */
    fun showConfirmationGuide(context: Context, batchCheck: Boolean = false, onDismissed: () -> Unit) {
        if (!batchCheck && AppSession.isConfirmationGuideIgnored()) {
            onDismissed()
        } else if (!batchCheck && AppSession.isConfirmationGuideShown()) {
            context.showSingleStep3Dialog(batchCheck, onDismissed)
        } else {
            context.showSingleStep1Dialog(batchCheck, onDismissed)
        }
    }

    @SuppressLint("InflateParams")
    private fun Context.showSingleStep1Dialog(batchCheck: Boolean, callback: () -> Unit) {
        // The binding is inflated with a null parent because the AlertDialog supplies the window;
        // this is why InflateParams is suppressed.
        val binding = SteamConfirmationGuideDialogBinding.inflate(LayoutInflater.from(this), null, false)
        loadImage(this, binding, getString(DialogStep.SINGLE_STEP_1.urlResId))
        binding.message.text = getString(StringRes.skins_inventory_confirmation_anti_scam_check_guide_1)
        binding.ignoreButton.gone()
        binding.okButton.text = getString(StringRes.next_step)
        // The guide dialogs are not cancelable, so the only way on is a button, and the callback
        // is not skipped by a back press.
        val dialog = DialogFactory.builder(this).setView(binding.root).setCancelable(false).create()
        // The next step's dialog is shown before this one is dismissed, so the user never sees a
        // gap between steps. batchCheck and the callback are passed along unchanged.
        binding.okButton.onClick {
            showSingleStep2Dialog(batchCheck, callback)
            dialog.dismiss()
        }
        dialog.show()
    }

    @SuppressLint("InflateParams")
    private fun Context.showSingleStep2Dialog(batchCheck: Boolean, callback: () -> Unit) {
        val binding = SteamConfirmationGuideDialogBinding.inflate(LayoutInflater.from(this), null, false)
        loadImage(this, binding, getString(DialogStep.SINGLE_STEP_2.urlResId))
        binding.message.text = getString(StringRes.skins_inventory_confirmation_anti_scam_check_guide_2)
        binding.ignoreButton.gone()
        binding.okButton.text = getString(StringRes.next_step)
        val dialog = DialogFactory.builder(this).setView(binding.root).setCancelable(false).create()
        binding.okButton.onClick {
            // Step 2 always leads to step 3, which is the only step that calls the callback.
            showSingleStep3Dialog(batchCheck, callback)
            dialog.dismiss()
        }
        dialog.show()
    }

    @SuppressLint("InflateParams")
    private fun Context.showSingleStep3Dialog(batchCheck: Boolean, callback: () -> Unit) {
        val binding = SteamConfirmationGuideDialogBinding.inflate(LayoutInflater.from(this), null, false)
        // The dialog is created before the buttons are wired because both click handlers must
        // dismiss it.
        val dialog = DialogFactory.builder(this).setView(binding.root).setCancelable(false).create()
        loadImage(this, binding, getString(DialogStep.SINGLE_STEP_3.urlResId))
        binding.message.text = HtmlFormatter.parseHtml(getString(StringRes.steamConfirmationGuideDialog_3_msg))
        // The ignore button is offered only on a repeat, non-batch showing. A first-time user or a
        // batch check can only acknowledge.
        if (batchCheck.not() && AppSession.isConfirmationGuideShown()) {
            binding.ignoreButton.visible()
            binding.ignoreButton.onClick {
                // Both flags are set, so later non-batch calls to showConfirmationGuide take the
                // ignored branch and skip every dialog.
                AppSession.setConfirmationGuideIgnored(true)
                AppSession.setConfirmationGuideShown(true)
                dialog.dismiss()
                callback()
            }
        } else {
            binding.ignoreButton.gone()
        }
        binding.okButton.text = getString(StringRes.ok)
        binding.okButton.onClick {
            // Once this flag is set, later non-batch calls start at step 3, where the ignore
            // button appears.
            AppSession.setConfirmationGuideShown(true)
            dialog.dismiss()
            callback()
        }
        dialog.show()
    }

    fun showBatchTradeFinishedDialog(context: Context, onDestroy: (() -> Unit)? = null, onDismissed: () -> Unit) {
        // Set on confirm, so the destroy observer can tell whether the user already closed the
        // dialog.
        var confirmed = false
        val binding = SteamConfirmationGuideDialogBinding.inflate(LayoutInflater.from(context), null, false)
        val dialog = DialogFactory.builder(context).setView(binding.root).setCancelable(false).create()
        // This is the activity's Lifecycle, not an owner. It is null if the context is not backed
        // by a LifecycleOwner activity, and then no observer is attached.
        val lifecycleOwner = (context.findActivity() as? LifecycleOwner)?.lifecycle
        // Dismisses the dialog if the host activity is destroyed before the user confirmed
        val lifecycleObserver = onDestroy?.let {
            object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    owner.lifecycle.removeObserver(this)
                    if (confirmed.not()) {
                        it()
                        dialog.dismiss()
                    }
                }
            }
        }
        // The observer exists only when onDestroy is given. If the activity is destroyed first,
        // onDestroy runs and the dialog is dismissed, but onDismissed is not called.
        lifecycleObserver?.let { lifecycleOwner?.addObserver(it) }
        loadImage(context, binding, context.getString(DialogStep.BATCH.urlResId))
        binding.message.text = context.getString(StringRes.skins_inventory_steam_trade_batch_steam_trade_confirm_dialog_content)
        binding.ignoreButton.gone()
        binding.okButton.text = context.getString(StringRes.ok)
        binding.okButton.onClick {
            // The flag is set before dismissing, and the observer is then removed, so a later
            // destroy does not also fire onDestroy.
            confirmed = true
            dialog.dismiss()
            onDismissed()
            lifecycleObserver?.let { lifecycleOwner?.removeObserver(it) }
        }
        dialog.show()
    }

    fun preShowSteamInfoChoiceDialog(host: LaunchableHost, info: P2PTradePartnerSteamInfoDisplay, loadingButton: ProgressButton? = null, callback: (() -> Unit)? = null, abortCallback: (() -> Unit)? = null) {
        // Without a launchable host, the method returns without calling either callback.
        val context = host.launchable()?.launchableContext ?: return
        // The check runs only while the feature flag is on and all four partner fields are
        // present. Otherwise it is skipped and callback runs directly.
        if (AppSession.isSteamInfoChoiceEnabled() && info.steamName != null && info.steamLevel != null && info.steamAvatar != null && info.steamAge != null) {
            loadingButton?.showLoading()
            // The loading state is cleared in both outcomes of the request. A failure shows its
            // message and calls abortCallback.
            host.launch {
                SteamInfoChoiceRequest().call(onFailure = { result ->
                    context.showToast(result.message)
                    abortCallback?.invoke()
                    loadingButton?.hideLoading()
                }, onSuccess = { resp ->
                    val currInfo = SteamInfo(info.steamName, info.steamLevel, info.steamAvatar, info.steamAge)
                    context.showSteamInfoChoiceDialog(resp.data.steamInfoList, currInfo, onConfirmed = {
                        AppSession.setSteamInfoChoiceEnabled(false)
                        callback?.invoke()
                    }, onDismissed = {
                        abortCallback?.invoke()
                    })
                    loadingButton?.hideLoading()
                })
            }
        } else {
            // This branch covers a disabled feature or an incomplete profile, so no request is
            // made.
            callback?.invoke()
        }
    }

    /**
     * Asks the user to pick their own Steam profile from the server's list. A correct pick
     * switches the check off for good through onConfirmed.
     */
    private fun Context.showSteamInfoChoiceDialog(allSteamInfo: List<SteamInfo>, currentSteamInfo: SteamInfo, onConfirmed: (() -> Unit)?, onDismissed: (() -> Unit)?) {
        val binding = SteamInfoChoiceDialogBinding.inflate(LayoutInflater.from(this), null, false)
        // show() both builds and displays the dialog, so the list and buttons are wired after it
        // is already visible.
        val dialog = DialogFactory.builder(this).setView(binding.root).setCancelable(false).show()
        binding.help.onClick {
            HelpCenter.open(toLaunchable(), faqId = "12027")
            dialog.dismiss()
            onDismissed?.invoke()
        }
        // The user's own Steam info is inserted at a random position among the candidates
        val adapter = SteamInfoChoiceAdapter(allSteamInfo.map { SteamInfoChoiceItem(it) }.toMutableList().also {
            // nextInt(size + 1) returns 0..size inclusive, so the user's entry can land first,
            // between any two items, or last. With 3 candidates it goes at index 0 to 3. An empty
            // list puts it at index 0 as the only item.
            it.add(Random().nextInt(it.size + 1), SteamInfoChoiceItem(currentSteamInfo))
        })
        binding.list.adapter = adapter
        binding.list.layoutManager = LinearLayoutManager(this)
        binding.forgetButton.onClick {
            dialog.dismiss()
            onDismissed?.invoke()
        }
        binding.confirmButton.onClick {
            // confirmed becomes true when a wrong profile was picked (that case has its own toast)
            // or when the right one was confirmed. It is false when nothing is selected.
            val confirmed = adapter.selectedItem()?.let { choice ->
                val selectInfo = choice.steamInfo ?: return@let false
                // The comparison uses SteamInfo equality. A wrong pick clears the selection and
                // keeps the dialog open, so the user must choose again.
                if (selectInfo != currentSteamInfo) {
                    adapter.clearSelection()
                    showToast(StringRes.skins_inventory_steam_trade_confirm_dialog_tip)
                    true
                } else {
                    dialog.dismiss()
                    onConfirmed?.let { confirm ->
                        confirm()
                        true
                    } ?: false
                }
            } ?: false
            // This shows the second tip when no usable item was selected.
            if (confirmed.not()) {
                showToast(StringRes.skins_inventory_steam_trade_confirm_dialog_tip_2)
            }
        }
    }

    /**
     * Fills an already-inflated partner-info binding. When timeout is positive, the mismatch and
     * confirm buttons stay hidden until a per-second countdown in scope finishes.
     */
    fun populatePartnerSteamInfoConfirmDialog(
        scope: CoroutineScope,
        launcher: ActivityLaunchable,
        binding: PartnerInfoDialogBinding,
        partnerSteamInfo: P2PTradePartnerSteamInfoDisplay,
        note: CharSequence,
        timeout: Long = AppSession.appConfig.appDataConfig.p2PTradeConfig.steamInfoConfirmCountDownSeconds,
        onTimeoutTick: ((Long) -> Unit)? = null,
        onCheckedCallback: (() -> Unit)? = null
    ) {
        val resources = launcher.launchableContext.resources
        binding.note.text = note
        // LinkMovementMethod makes link spans in note clickable. The transparent highlight hides
        // the press color on the link.
        binding.note.movementMethod = LinkMovementMethod.getInstance()
        binding.note.highlightColor = Color.TRANSPARENT
        bindPartnerSteamInfo(binding, partnerSteamInfo)
        binding.buffLoadingView.hideLoadingAnimated()
        binding.mismatch.onClick {
            WebActivity.launch(launcher, url = HelpUrls.steamInfoMismatchHelp(), title = resources.getString(StringRes.help))
        }
        binding.confirm.onClick {
            onCheckedCallback?.invoke()
        }
        // A timeout of zero or below shows both buttons at once and hides the countdown.
        if (timeout > 0) {
            binding.mismatch.gone()
            binding.confirm.gone()
            binding.countDown.visible()
            binding.countDown.disable()
            // The disabled countdown view stands in for the buttons while they are hidden.
            scope.launchInScope {
                // Counts down once per second; the buttons only come back if the scope is still active
                for (t in timeout downTo 1) {
                    // For timeout = 3, the label reads 3, then 2, then 1, each for about a second.
                    // onTimeoutTick receives 3, 2 and 1, and the buttons appear after about three
                    // seconds.
                    binding.countDown.text = resources.getString(StringRes.p2p_trade_check_timeout_seconds, t)
                    CoroutineUtils.delay(1000L)
                    onTimeoutTick?.invoke(t)
                    // This check runs after each delay. If the scope stopped, the buttons stay
                    // hidden and the views are not touched again.
                    if (!scope.isActive) {
                        return@launchInScope
                    }
                }
                binding.mismatch.visible()
                binding.confirm.visible()
                binding.countDown.gone()
            }
        } else {
            binding.countDown.gone()
            binding.mismatch.visible()
            binding.confirm.visible()
        }
    }

    /**
     * Fills the partner-info confirm dialog (see [populatePartnerSteamInfoConfirmDialog]);
     * [onConfirm] follows the confirm button.
     */
    fun show(
        scope: CoroutineScope,
        launcher: ActivityLaunchable,
        binding: PartnerInfoDialogBinding,
        partnerSteamInfo: P2PTradePartnerSteamInfoDisplay,
        note: CharSequence,
        timeout: Long,
        onConfirm: () -> Unit
    ) = populatePartnerSteamInfoConfirmDialog(scope, launcher, binding, partnerSteamInfo, note, timeout, onCheckedCallback = onConfirm)

    /**
     * Shows the outcome of refreshing the partner info of an open confirm dialog: the error as a
     * toast, or a success toast and the new info. Nothing happens once the dialog is closed.
     */
    fun onPartnerSteamInfoLoaded(
        dialog: AlertDialog,
        binding: PartnerInfoDialogBinding,
        result: ValidatedResult<BillOrderPartnerSteamInfoResponse>,
        context: Context
    ) = onRefreshed(dialog, binding, result, context) { (result as OkResult).data.data }

    /** As the other [onPartnerSteamInfoLoaded], for the bot of trade [tradeId]. */
    fun onPartnerSteamInfoLoaded(
        dialog: AlertDialog,
        binding: PartnerInfoDialogBinding,
        result: ValidatedResult<TradePartnerSteamInfoResponse>,
        context: Context,
        tradeId: String
    ) = onRefreshed(dialog, binding, result, context) { (result as OkResult).data.data }

    /**
     * Shared by both onPartnerSteamInfoLoaded overloads. The info lambda casts to OkResult, so it
     * is called only in the OkResult branch.
     */
    private fun onRefreshed(
        dialog: AlertDialog,
        binding: PartnerInfoDialogBinding,
        result: ValidatedResult<*>,
        context: Context,
        info: () -> P2PTradePartnerSteamInfo
    ) {
        // Nothing happens if the dialog was closed while the refresh was running.
        if (!dialog.isShowing) return
        binding.loadingView.hideLoading()
        // The touch listener is cleared together with the loading state.
        binding.loadingView.setOnTouchListener(null)
        // Any other result type falls through without a toast or a rebind.
        when (result) {
            is MessageResult -> context.showToast(result.message)
            is OkResult -> {
                context.showToast(context.getString(StringRes.steam_info_refresh_success))
                // The refreshed info is converted with toDisplay and goes through the same binding
                // as the first fill.
                bindPartnerSteamInfo(binding, info().toDisplay())
            }
        }
    }

    /**
     * Each view's visibility is set in both branches, so binding new data over old leaves no stale
     * views shown.
     */
    fun bindPartnerSteamInfo(binding: PartnerInfoDialogBinding, data: P2PTradePartnerSteamInfoDisplay) {
        if (data.isInfoPrivate) {
            binding.steamInfo.gone()
            binding.infoPrivateHint.visible()
        } else {
            binding.steamInfo.visible()
            binding.infoPrivateHint.gone()
        }
        // The !! assumes hasSteamAge and hasSteamLevel imply that their values are non-null.
        if (data.hasSteamAge) {
            P2PTradePartnerSteamInfoDisplay.bindSteamAge(binding.steamAge, data.steamAge!!)
            binding.steamAge.visible()
        } else {
            binding.steamAge.gone()
        }
        if (data.hasSteamLevel) {
            P2PTradePartnerSteamInfoDisplay.bindSteamLevel(binding.steamLevel, data.steamLevel!!, data.steamLevelTextColor, data.steamLevelBackgroundColor)
            binding.steamLevel.visible()
        } else {
            binding.steamLevel.gone()
        }
        // This check runs last, so a non-null name makes steamInfo visible regardless of the
        // branch above.
        if (data.steamName != null) {
            binding.steamName.text = data.steamName
            binding.steamInfo.visible()
            binding.steamName.visible()
        } else {
            binding.steamName.gone()
        }
    }

    /**
     * A Glide target that shows progress, failure and the result on a guide dialog's loading view
     * and image view.
     */
    private class ImageTarget(private val dialogBinding: SteamConfirmationGuideDialogBinding, private val context: Context) : CustomTarget<Drawable>() {
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            dialogBinding.loadingView.hideLoadingAnimated()
            dialogBinding.guideImage.setImageDrawable(resource)
        }

        /**
         * retry() puts the loading view back into its loading state at the start of each request,
         * including retries.
         */
        override fun onLoadStarted(placeholder: Drawable?) {
            super.onLoadStarted(placeholder)
            dialogBinding.loadingView.retry()
        }

        /**
         * On failure the loading view shows the IO error text, and its retry listener from
         * loadImage can then restart the load.
         */
        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            dialogBinding.loadingView.setFailed(context.getString(StringRes.api_error__io))
        }

        /**
         * The drawable is removed when Glide clears the request, so a released resource is not
         * drawn.
         */
        override fun onLoadCleared(placeholder: Drawable?) {
            dialogBinding.guideImage.setImageDrawable(null)
        }
    }

    private fun loadImage(context: Context, binding: SteamConfirmationGuideDialogBinding, url: String) {
        // The width is fixed at 280 dp. The height comes from the image view's own heightForWidth,
        // and the pair is passed to override so Glide decodes at that size.
        val imageSize = context.resources.dpToPx(280)
        val imageHeight = binding.guideImage.heightForWidth(imageSize)
        // RESOURCE caches the transformed, resized result on disk, so showing a step again avoids
        // decoding the full source.
        val requestBuilder = Glide.with(context).asDrawable().load(url).fitCenter().override(imageSize, imageHeight).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        val target = ImageTarget(binding, context)
        requestBuilder.into(target)
        // A retry reuses the same request and target, so the result lands in the same dialog
        // views.
        binding.loadingView.setOnRetryListener {
            requestBuilder.into(target)
        }
    }
}
