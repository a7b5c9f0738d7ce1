/*
 * Renders one incoming row of a bargain chat. A row can be plain text, an emoji image, a
 * price-change notice or a bargain card with action buttons, and the holder also runs the accept,
 * reject, pay and cancel flows behind those buttons. The holder stores the bound item in `data`,
 * and its four debounced listeners and the lazy `updater` read `data.bargainItem` only when they
 * fire. `bind` calls the companion's `bindChatItem`, which fills the header and then delegates to
 * `bindContent` and `bindHint`. For a bargain card, `bindContent` runs `updater`, which calls
 * `bindBargainState` and passes `updater` on to `postTick` while a countdown is still running.
 */
package bargain.chat

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.color
import androidx.core.text.scale
import androidx.recyclerview.widget.RecyclerView
import app.userCenter.request.BargainsSentRequest
import app.bargain.request.CancelBargainRequest
import com.netease.buff.R
import listener.DebouncedClickListener
import com.netease.buff.bargain.network.model.BargainChatItem
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import com.netease.buff.market.model.PayMethodType
import com.netease.buff.market.model.bargains.Bargain
import com.netease.buff.userCenter.network.response.WalletSummaryResponse
import com.netease.buff.widget.view.RatioImageView
import com.netease.ps.sly.candy.view.ProgressButton
import com.netease.buff.databinding.BargainChatLeftItemBinding
import com.netease.buff.databinding.DialogRejectBargainBinding
import display.ScreenUtils.getScreenWidth
import utils.appendStyled
import utils.appendUserName
import extensions.asyncIO
import extensions.clickWithDebounce
import util.dpToPx
import util.getColor
import util.getDrawable
import util.getString
import extensions.hide
import extensions.launchUI
import extensions.loadAvatar
import extensions.setDrawables
import extensions.shake
import extensions.show
import extensions.postTick
import extensions.toLaunchable
import extensions.toPriceValue
import extensions.withIOContext
import app.game.GameConfig
import app.pay.PayUtils
import app.trade.contract.BargainContract
import app.like.CurrencyFormatter
import currency.CurrencyHelper
import extensions.disable
import extensions.enable
import extensions.formatPrice
import extensions.loadImage
import bargainstate.BargainStateNotifier
import app.bargain.request.AcceptBargainRequest
import app.bargain.request.CloseBargainsRequest
import app.listing.router.OrderDetailNavigator
import ui.dialog.AppInfo
import ui.dialog.DelayHelper
import ui.dialog.DialogBuilderHelper
import ui.dialog.HighlightTextFormatter
import kotlin.math.min

/**
 * The holder owns one inflated row, and all of its rendering goes through the companion functions,
 * which receive the row's views as parameters.
 */
class BargainChatLeftViewHolder(val activity: BuffActivity, val binding: BargainChatLeftItemBinding) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Assigned by `bind`. The updater and every listener read it, so it must be assigned before
     * any of them runs; buttons only get these listeners inside `bindBargainState`, which runs
     * after `bind`.
     */
    private lateinit var data: BargainChatItem

    private var position = 0

    /**
     * Both sizes depend only on the screen width, so they are computed once when the holder is
     * created rather than on every bind.
     */
    init {
        sizeEmojiContainer(binding.emojiContainer)
        sizeActionButtons(binding.actionDark, binding.action, binding.root.context)
    }

    /**
     * Passes itself as the `action` argument, so the runnable that `bindBargainState` hands to
     * `postTick` is this same updater, and each run re-enters `bindBargainState` with the current
     * `data`. Rows whose item has no bargain do nothing.
     */
    private val updater by lazy {
        object : Runnable {
            override fun run() {
                val bargain = data.bargainItem ?: return
                bindBargainState(
                        activity,
                        binding.root,
                        binding.title,
                        binding.action,
                        binding.actionDark,
                        bargain,
                        payListener,
                        acceptListener,
                        rejectListener,
                        cancelListener,
                        this
                )
            }
        }
    }

    /**
     * Like the other three listeners, it looks up the bargain when clicked rather than at
     * creation, so a recycled holder acts on the item it currently shows. The debounce drops
     * repeated taps.
     */
    private val cancelListener = object : DebouncedClickListener() {
        override fun onDebouncedClick(v: View) {
            val bargain = data.bargainItem ?: return
            cancelBargain(activity, binding.actionDark, bargain)
        }
    }

    private val payListener = object : DebouncedClickListener() {
        override fun onDebouncedClick(v: View) {
            val bargain = data.bargainItem ?: return
            payBargain(activity, binding.action, bargain)
        }
    }

    private val rejectListener = object : DebouncedClickListener() {
        override fun onDebouncedClick(v: View) {
            val bargain = data.bargainItem ?: return
            rejectBargain(activity, binding.actionDark, bargain.goodsId, bargain)
        }
    }

    private val acceptListener = object : DebouncedClickListener() {
        override fun onDebouncedClick(v: View) {
            val bargain = data.bargainItem ?: return
            acceptBargain(activity, binding.action, bargain, bargain.goodsId)
        }
    }

    /**
     * The end text is written onto the item as well as passed down, so a later `updateHintText`
     * call and this bind both leave the item holding the text currently shown.
     */
    fun bind(dataPosition: Int, item: BargainChatItem, showTime: Boolean, endText: String?) {
        this.data = item
        this.position = dataPosition

        item.endText = endText

        bindChatItem(
                item,
                binding.time,
                binding.avatar,
                binding.nickname,
                binding.formContainer,
                binding.title,
                binding.content,
                binding.action,
                binding.actionDark,
                binding.emojiContainer,
                binding.textContainer,
                binding.hintText,
                showTime,
                updater,
                endText
        )

    }

    /**
     * Redraws only the body and buttons and leaves the time, avatar, nickname and hint untouched.
     * The updater it may trigger still reads `data`, so for bargain rows the state line follows
     * the item last passed to `bind`.
     */
    fun updateButtons(item: BargainChatItem) {
        bindContent(
                item,
                binding.formContainer,
                binding.emojiContainer,
                binding.textContainer,
                binding.title,
                binding.content,
                binding.action,
                binding.actionDark,
                updater
        )
    }

    /**
     * Changes only the hint line. A null or blank text hides the line, as `bindHint` decides.
     */
    fun updateHintText(endText: String?, item: BargainChatItem) {
        item.endText = endText
        bindHint(item.endText, binding.hintText)
    }

    companion object {

        /**
         * Asks for confirmation first, then sends the accept request on the IO context. The
         * request's boolean argument is true when the buyer has any non-null vip type. A
         * `MessageResult` shows the server message and resets the button. An `OkResult` broadcasts
         * the accepted state, opens the new order by its id and marks the button as succeeded. Any
         * other result leaves the button loading.
         */
        fun acceptBargain(activity: BuffActivity, acceptButton: ProgressButton, bargain: Bargain, goodsId: String) {
            DialogBuilderHelper.of(activity)
                    .setMessage(R.string.confirm_accept_message)
                    .setPositiveButton(R.string.confirm_accept_positive) { _, _ ->
                        activity.launchUI {
                            acceptButton.startLoading()
                            // keeps the loading state visible for a minimum time
                            val stopwatch = DelayHelper.Minimum()
                            val result = withIOContext {
                                AcceptBargainRequest(bargain.id, bargain.buyer?.vipType != null).execute()
                            }
                            // Waits after the request so the spinner stays visible for the minimum
                            // time even when the server answers quickly.
                            stopwatch.await()
                            if (result is MessageResult) {
                                activity.toastLong(result.message)
                                acceptButton.reset()
                            } else if (result is OkResult) {
                                BargainStateNotifier.notifyAccepted(bargain.sellOrderId, bargain.id)
                                // The accept response carries the created order, and its id and
                                // game id select the detail page to open.
                                val order = result.data.data
                                activity.toastLong(activity.getString(R.string.accept_success))
                                OrderDetailNavigator.open(activity, order.id, order.gameId, idType = OrderDetailNavigator.IdType.ID)
                                acceptButton.success()
                            }
                        }
                    }
                    .setNegativeButton(R.string.confirm_accept_negative) { _, _ -> }
                    .show()
        }

        /**
         * The confirmation message embeds the bargain price formatted as currency. Because the
         * dialog is not cancelable, only its two buttons can close it.
         */
        fun cancelBargain(activity: BuffActivity, cancelButton: ProgressButton, bargain: Bargain) {
            DialogBuilderHelper.of(activity)
                    .setMessage(activity.getString(R.string.cancel_bargain_message, CurrencyFormatter.formatCurrencyString(bargain.price)))
                    .setPositiveButton(R.string.cancel_bargain_positive) { _, _ ->
                        activity.launchUI {
                            cancelButton.startLoading()
                            val result = asyncIO { CancelBargainRequest(bargain.id).execute() }.await()
                            // Refreshes the wallet summary before the result is checked, so the
                            // refresh happens for both a failed and a successful cancel.
                            WalletSummaryResponse.refresh(this)
                            if (result is MessageResult) {
                                activity.toastShort(result.message)
                                // On failure the button shows its failure state. On success it
                                // returns to its idle state rather than showing success.
                                cancelButton.failure()
                            } else if (result is OkResult) {
                                cancelButton.reset()
                            }
                        }
                    }
                    .setNegativeButton(R.string.cancel_bargain_negative, null)
                    .setCancelable(false)
                    .show()
        }

        /**
         * Stops before any loading state if the pay method needs the app behind the package
         * checked below and that package cannot be launched. Otherwise it starts the button
         * loading and starts the bargain payment. A successful payment is then confirmed through
         * `updateBargain`, and the trailing lambda resets the button.
         */
        fun payBargain(activity: BuffActivity, payButton: ProgressButton, bargain: Bargain) {
            // Converts the two enum entries to their raw values, because `bargain.payMethod` is
            // compared against those values and not against the enum.
            val wechatMethods = arrayOf(PayMethodType.WECHAT_APP, PayMethodType.WECHAT_WEB).map { it.value }
            // WeChat payments need the WeChat app installed
            if (wechatMethods.contains(bargain.payMethod)) {
                val pm = activity.packageManager
                if (!AppInfo.canLaunchPackage("com.tencent.mm", pm)) {
                    payButton.shake()
                    activity.toastLong(activity.getString(R.string.wechat_not_installed))
                    return
                }
            }
            // Chooses the game id in order: the goods' app id, then the id looked up from the
            // bargain's game, then the persisted current game. The first non-null value wins.
            val game = bargain.goods?.appId
                    ?: GameConfig.findAppIdByGameId(bargain.game)
                    ?: PersistentConfig.currentGameId()
            payButton.startLoading()
            PayUtils.launchBargainPay(
                    activity,
                    activity,
                    activity.launchableContext.toLaunchable(),
                    bargain.price,
                    bargain.sellOrderId,
                    game,
                    null,
                    payButton,
                    object : BargainContract {
                        // The lowest-price callback is ignored because this row has nothing that
                        // shows a lowest price.
                        override fun onLowestPriceUpdated(lowestBargainPrice: String?) {}

                        override fun onSuccess() {
                            updateBargain(activity, bargain.id, game, payButton)
                        }
                    },
                    bargain,
                    activity,
                    { payButton.reset() }
            )
        }

        /**
         * Splits a capped width evenly between the two buttons after removing their horizontal
         * margins. The base width is the screen width minus 84 dp, capped at 236 dp. On a 360 dp
         * screen, 276 is capped to 236; with 4 dp margins on each side of each button, (236 - 16)
         * / 2 gives 110 dp per button. Non-margin layout params count as zero margin, and integer
         * division drops any odd pixel.
         */
        fun sizeActionButtons(buttonLeft: ProgressButton, buttonRight: ProgressButton, context: Context) {
            val available = min(getScreenWidth(context) - context.resources.dpToPx(84), context.resources.dpToPx(236))
            val width = (available
                    - ((buttonLeft.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0)
                    - ((buttonLeft.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0)
                    - ((buttonRight.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0)
                    - ((buttonRight.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0)) / 2
            buttonLeft.layoutParams.width = width
            buttonRight.layoutParams.width = width
            buttonLeft.requestLayout()
            buttonRight.requestLayout()
        }

        /**
         * Makes the emoji view a square whose side is 24% of the screen width, truncated to whole
         * pixels; for example 1080 px gives 259 px.
         */
        fun sizeEmojiContainer(view: RatioImageView) {
            val size = (getScreenWidth(view.context) * 0.24f).toInt()
            val layoutParams = view.layoutParams
            layoutParams.width = size
            layoutParams.height = size
            // Assigning the params back marks the view for relayout, so the new size is applied
            // even if the params object is shared.
            view.layoutParams = layoutParams
            view.requestLayout()
        }

        /**
         * Fills the shared parts of a row, the time, avatar and styled name, before the
         * type-specific body and the hint. The body is drawn before the hint.
         */
        fun bindChatItem(
                item: BargainChatItem,
                time: TextView,
                avatar: ImageView,
                nickname: TextView,
                formContainer: ConstraintLayout,
                title: TextView,
                content: TextView,
                action: ProgressButton,
                actionDark: ProgressButton,
                emojiContainer: RatioImageView,
                textContainer: TextView,
                hintText: TextView,
                showTime: Boolean,
                updater: Runnable,
                endText: String?,
                isLeft: Boolean = true
        ) {
            if (showTime) {
                time.show()
                // The item time is stored in seconds, so it is multiplied by 1000 to get the
                // milliseconds the formatter expects.
                time.text = HighlightTextFormatter.formatTime(item.creationTimeSeconds * 1000, false, true, false)
            } else {
                time.hide()
            }

            avatar.loadAvatar(item.user?.avatar)

            val builder = SpannableStringBuilder()
            builder.appendUserName(item.user?.nickname, item.user?.remarkName, item.user?.vipType)
            nickname.text = builder

            bindContent(item, formContainer, emojiContainer, textContainer, title, content, action, actionDark, updater)

            bindHint(endText, hintText)
        }

        /**
         * Switches which of the three containers is visible according to the item type, then fills
         * the visible one. Item types not listed fall into the empty branch, so a recycled row
         * keeps whatever visibility and text the previous bind left.
         */
        fun bindContent(
                item: BargainChatItem,
                formContainer: ConstraintLayout,
                emojiContainer: RatioImageView,
                textContainer: TextView,
                title: TextView,
                content: TextView,
                action: ProgressButton,
                actionDark: ProgressButton,
                updater: Runnable
        ) {
            when (item.type) {
                BargainChatItem.OperationType.TEXT -> {
                    formContainer.hide()
                    emojiContainer.hide()
                    textContainer.show()
                    textContainer.text = item.message
                    // Clickability comes from the item itself, so a recycled view does not keep
                    // the previous item's clickable flag.
                    textContainer.isClickable = item.isClickable
                }
                BargainChatItem.OperationType.CHANGE_PRICE -> {
                    formContainer.show()
                    emojiContainer.hide()
                    textContainer.hide()
                    // Price-change notices never offer actions, so both buttons are hidden
                    // explicitly in case a bargain card used this view before.
                    action.hide()
                    actionDark.hide()

                    title.text = title.getString(R.string.change_price_title)
                    content.text = item.buildChangePriceText(content.resources)
                }
                BargainChatItem.OperationType.BARGAIN -> {
                    formContainer.show()
                    emojiContainer.hide()
                    textContainer.hide()
                    // A bargain item must carry a bargain; a null value here throws.
                    val bargain = item.bargainItem!!

                    // True when the bargain's last action was taken by the signed-in user. It
                    // decides whether the offer line is appended below.
                    val bySelf = bargain.lastActionSideId == PersistentConfig.user?.id

                    title.text = bargain.timeoutAction

                    val builder = SpannableStringBuilder()
                    // Draws the label in the primary colour at 83% size with a line break, so the
                    // formatted price sits on its own line below it.
                    builder.color(title.getColor(R.color.textPrimary_new)) {
                        scale(0.83f) {
                            appendStyled(content.getString(R.string.bargain_price_label))
                            appendStyled(":")
                            appendStyled("\n")
                        }
                    }
                    builder.appendStyled(CurrencyHelper.formatCurrency(bargain.price.formatPrice(), color = title.getColor(R.color.textPrimary_new)))

                    // When the last action was the current user's, a second label and the buyer's
                    // offer are appended in the secondary colour. The label is scaled, but the
                    // offer value is not.
                    if (bySelf) {
                        builder.appendStyled("\n")
                        builder.color(title.getColor(R.color.textSecondary_new)) {
                            scale(0.83f) {
                                appendStyled(content.getString(R.string.bargain_offer_label))
                                appendStyled(":")
                                appendStyled("\n")
                            }

                            appendStyled(CurrencyFormatter.formatCurrencyFromDefault(bargain.buyOffer.toPriceValue()))
                        }
                    }
                    content.text = builder

                    // Runs the updater synchronously so the state line and buttons are set in the
                    // same pass as the card text.
                    updater.run()
                }
                BargainChatItem.OperationType.EMOJI -> {
                    formContainer.hide()
                    textContainer.hide()

                    val emoji = item.emojiItem
                    // An emoji item without image data hides the emoji view instead of showing a
                    // stale image from a recycled row.
                    if (emoji != null) {
                        emojiContainer.show()
                        emojiContainer.loadImage(emoji.url)
                        emojiContainer.isClickable = item.isClickable
                    } else {
                        emojiContainer.hide()
                    }
                }
                else -> {
                }
            }
        }

        /**
         * Null, empty and whitespace-only texts all hide the hint line, so only non-blank text is
         * ever shown.
         */
        fun bindHint(endText: String?, hintText: TextView) {
            if (endText != null && !endText.isBlank()) {
                hintText.show()
                hintText.text = endText
            } else {
                hintText.hide()
            }
        }

        /**
         * Builds a custom reject dialog with a "no more bargains" toggle. The toggle's state lives
         * in the local `noMore` flag, which the click closures capture. Confirming sends a close
         * request for this one bargain together with that flag. Only a `MessageResult` counts as a
         * failure; every other result is treated as a successful rejection.
         */
        fun rejectBargain(activity: BuffActivity, rejectButton: ProgressButton, goodsId: String, bargain: Bargain) {
            val dialogBinding = DialogRejectBargainBinding.inflate(activity.layoutInflater)
            val dialog = AlertDialog.Builder(activity, R.style.BuffDialog)
                    .setView(dialogBinding.root)
                    .setCancelable(false)
                    .create()
            dialogBinding.title.text = activity.getText(R.string.reject_bargain_title)
            // Hides the message and settings parts of the shared dialog layout and shows only the
            // extra-settings area that holds the toggle.
            dialogBinding.rejectBargainMessage.hide()
            dialogBinding.setting.hide()
            dialogBinding.extraSettingContainer.show()
            var noMore = false
            // Both branches set the same text; only the left check icon changes to show the toggle
            // state.
            val updateNoMoreText = {
                if (noMore) {
                    dialogBinding.noMoreBargainsText.setDrawables(left = dialogBinding.noMoreBargainsText.getDrawable(R.drawable.checked))
                    dialogBinding.noMoreBargainsText.text = activity.getString(
                            R.string.no_more_bargains)
                } else {
                    dialogBinding.noMoreBargainsText.setDrawables(left = dialogBinding.noMoreBargainsText.getDrawable(R.drawable.unchecked))
                    dialogBinding.noMoreBargainsText.text = activity.getString(
                            R.string.no_more_bargains)
                }
            }
            // Called once before any click so the icon matches the initial unchecked state.
            updateNoMoreText()
            dialogBinding.noMoreBargainsText.clickWithDebounce {
                noMore = !noMore
                updateNoMoreText()
            }
            dialogBinding.cancel.clickWithDebounce { dialog.dismiss() }
            dialogBinding.confirm.clickWithDebounce {
                activity.launchUI {
                    // The loading state is shown on the row's reject button, not inside the
                    // dialog, and the dialog stays open until the request returns.
                    rejectButton.startLoading()
                    val result = withIOContext {
                        CloseBargainsRequest(listOf(bargain.id), noMore).execute()
                    }
                    if (result is MessageResult) {
                        activity.toastLong(result.message)
                        rejectButton.failure()
                        dialog.dismiss()
                    } else {
                        BargainStateNotifier.notifyRejected(bargain.sellOrderId, bargain.id)
                        // When the user also chose to stop all bargains, a second notification
                        // reports that bargaining is no longer allowed on this sell order.
                        if (noMore) {
                            BargainStateNotifier.notifyAllowBargainChanged(bargain.sellOrderId, false)
                        }
                        rejectButton.success()
                        dialog.dismiss()
                    }
                }
            }

            dialog.show()
        }

        /**
         * Runs after a payment reports success and fetches this bargain again by its id for the
         * given game. The button resets only when exactly one item comes back; any other count, or
         * a message result, marks it as failed.
         */
        private fun updateBargain(activity: BuffActivity, bargainId: String, game: String, payButton: ProgressButton) {
            activity.launchUI {
                val result = withIOContext {
                    BargainsSentRequest(game, 1, 1, emptyMap(), bargainId).execute()
                }
                if (result is MessageResult) {
                    activity.toastShort(result.message)
                    payButton.failure()
                } else if (result is OkResult) {
                    if (result.data.page.items.size != 1) {
                        payButton.failure()
                    } else {
                        payButton.reset()
                    }
                }
            }
        }

        /**
         * Sets the state line and the two buttons from the bargain's state and durations.
         * Durations are in seconds and are multiplied by 1000 for the formatter. While a countdown
         * is running, the runnable is passed to `postTick` together with the remaining seconds.
         * The branch order matters: PAYING is checked first because a PAYING state would also
         * satisfy `expired`.
         */
        fun bindBargainState(
                activity: BuffActivity,
                rootView: View,
                stateView: TextView, actionButton: ProgressButton, actionDarkButton: ProgressButton,
                bargain: Bargain,
                onContinuePayingClick: View.OnClickListener,
                onAcceptClick: View.OnClickListener,
                onRejectClick: View.OnClickListener,
                onCancelClick: View.OnClickListener,
                action: Runnable
        ) {
            // Returns early once the activity is finishing, so a re-entering updater stops
            // touching views and stops scheduling more ticks.
            if (activity.finishing) {
                return
            }

            val bySelf = bargain.lastActionSideId == PersistentConfig.user?.id

            // Any state other than PENDING and SUCCESS counts here, PAYING included, and the
            // PAYING branch above catches that case first.
            val expired = bargain.state != Bargain.State.PENDING.value && bargain.state != Bargain.State.SUCCESS.value

            when {
                bargain.state == Bargain.State.PAYING.value -> {
                    // The side that made the last move sees no buttons while payment is pending;
                    // the other side gets a continue-paying button.
                    if (bySelf) {
                        actionButton.hide()
                        actionDarkButton.hide()
                    } else {
                        actionButton.show()
                        actionDarkButton.hide()
                        actionButton.setText(actionButton.getString(R.string.continue_paying))
                        actionButton.setOnClickListener(onContinuePayingClick)
                    }

                    val payingDuration = bargain.payingDuration ?: 0L
                    // With time left the line reads the timeout action followed by the remaining
                    // time; for example, 90 seconds is formatted from 90000 ms and another tick is
                    // scheduled. At zero or missing time both buttons are hidden and no tick is
                    // scheduled.
                    if (payingDuration > 0) {
                        val builder = SpannableStringBuilder()
                        builder.color(stateView.getColor(R.color.textSecondary_new)) {
                            appendStyled(bargain.timeoutAction)
                            appendStyled(" ")
                            appendStyled(HighlightTextFormatter.formatDuration(payingDuration * 1000))
                        }
                        stateView.text = builder

                        rootView.postTick(action, payingDuration)
                    } else {
                        actionButton.hide()
                        actionDarkButton.hide()
                        val builder = SpannableStringBuilder()
                        builder.color(stateView.getColor(R.color.textSecondary_new)) {
                            appendStyled(bargain.timeoutAction)
                        }
                        stateView.text = builder
                    }
                }
                expired -> {
                    actionButton.hide()
                    actionDarkButton.hide()

                    val builder = SpannableStringBuilder()
                    builder.color(stateView.getColor(R.color.textSecondary_new)) {
                        // Prefers the result text when it is not blank and falls back to the plain
                        // timeout action otherwise.
                        appendStyled(if (!bargain.timeoutActionResult.isNullOrBlank()) bargain.timeoutActionResult!! else bargain.timeoutAction)
                    }
                    stateView.text = builder
                }
                // Reached only for PENDING or SUCCESS bargains whose last action was the current
                // user's. Accept and reject are offered only while the accept-or-reject countdown
                // is positive.
                bySelf -> {
                    val duration = bargain.acceptOrRejectDuration ?: 0L
                    if (duration <= 0) {
                        actionButton.hide()
                        actionDarkButton.hide()
                        val builder = SpannableStringBuilder()
                        builder.color(stateView.getColor(R.color.textSecondary_new)) {
                            appendStyled(bargain.timeoutAction)
                        }
                        stateView.text = builder
                    } else {
                        actionButton.show()
                        actionDarkButton.show()
                        actionButton.setText(stateView.getString(R.string.accept))
                        actionDarkButton.setText(stateView.getString(R.string.reject))
                        actionButton.setOnClickListener(onAcceptClick)
                        actionDarkButton.setOnClickListener(onRejectClick)

                        val builder = SpannableStringBuilder()
                        builder.color(stateView.getColor(R.color.textSecondary_new)) {
                            appendStyled(bargain.timeoutAction)
                            appendStyled(" ")
                            appendStyled(HighlightTextFormatter.formatDuration(duration * 1000))
                        }
                        stateView.text = builder

                        rootView.postTick(action, duration)
                    }
                }
                else -> {
                    // For the other side the countdown text and tick follow the same rule as
                    // above, but the buttons depend on the cancel action instead.
                    val acceptOrRejectDuration = bargain.acceptOrRejectDuration ?: 0L
                    if (acceptOrRejectDuration <= 0) {
                        val builder = SpannableStringBuilder()
                        builder.color(stateView.getColor(R.color.textSecondary_new)) {
                            appendStyled(bargain.timeoutAction)
                        }
                        stateView.text = builder
                    } else {
                        val builder = SpannableStringBuilder()
                        builder.color(stateView.getColor(R.color.textSecondary_new)) {
                            appendStyled(bargain.timeoutAction)
                            appendStyled(" ")
                            appendStyled(HighlightTextFormatter.formatDuration(acceptOrRejectDuration * 1000))
                        }
                        stateView.text = builder

                        rootView.postTick(action, acceptOrRejectDuration)
                    }

                    if (bargain.hasCancelAction) {
                        // Converts the remaining cancel wait from milliseconds to whole seconds,
                        // truncating. For example, 2500 ms gives 2, so the button stays disabled
                        // and shows the remaining time, while 800 ms gives 0, which enables the
                        // cancel button.
                        val cancelDuration = bargain.cancelWaitTimeLeft() / 1000
                        if (cancelDuration <= 0) {
                            actionDarkButton.show()
                            actionButton.hide()
                            actionDarkButton.enable()
                            actionDarkButton.setText(stateView.getString(R.string.cancel_bargain))
                            actionDarkButton.setOnClickListener(onCancelClick)
                        } else {
                            actionDarkButton.show()
                            actionButton.hide()
                            // The disabled button keeps any click listener from an earlier bind;
                            // disabling it is what blocks the click until the wait ends.
                            actionDarkButton.disable()
                            actionDarkButton.setText(HighlightTextFormatter.formatDuration(cancelDuration * 1000))
                        }
                    } else {
                        actionButton.hide()
                        actionDarkButton.hide()
                    }
                }
            }
        }
    }

}
