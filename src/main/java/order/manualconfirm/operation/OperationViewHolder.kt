/*
 * Renders one step of a manual-confirmation order as a RecyclerView row, either collapsed to
 * serial number and title or expanded with header, settle-screenshot section, Steam or seller
 * info, notice and two button lists. bindStep stores the step, order and position in fields, then
 * picks the layout; the selectedCouponId collector, the refresh callbacks and the settle button
 * all read those fields later, so they always act on the most recently bound step. A screenshot
 * chosen through the launchers lands in the view model's selectedCouponId, which rebinds the
 * settle section. From there a confirm dialog sends PublishRequest, waits, and reloads the order.
 * Both refresh groups share one rotating icon and animator.
 */
package order.manualconfirm.operation

import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.RotateDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.graphics.ColorUtils
import androidx.core.text.color
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.endpoints.OkResult
import com.netease.buff.R
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.core.network.MessageResult
import com.netease.buff.entry.SteamWebActivity
import com.netease.buff.entry.WebActivity
import com.netease.buff.market.model.BillOrder
import com.netease.buff.market.model.P2PTradePartnerSteamInfoDisplay
import com.netease.buff.market.model.manualConfirm.OrderDetailPageButtonInfo
import com.netease.buff.market.model.manualConfirm.OrderDetailStepInfo
import com.netease.buff.market.model.manualConfirm.ScreenShotInfo
import orders.ManualConfirmViewModel as OrderHistoryDetailViewModel
import common.PreviewItem
import com.netease.buff.databinding.OperationBinding
import decoration.SpacingItemDecoration
import preview.ImagePreview
import order.manualconfirm.operation.PublishRequest
import ui.choice.BottomSheetChoiceDialog
import ui.dialog.DelayHelper
import ui.dialog.DialogBuilderHelper
import extensions.appendSpanned
import extensions.asLaunchable
import util.asyncCall
import extensions.color
import extensions.dimen
import util.drawableOf
import util.getColor
import util.getDrawable
import util.getString
import extensions.gone
import util.hideRoot
import util.launchCall
import util.launchOnHolder
import util.setImage
import extensions.setOnClick
import extensions.show
import extensions.showRoot
import util.showSnackbar
import java.util.regex.Pattern

/**
 * The three launchers are registered and owned by the caller, which also handles their results;
 * onItemViewClick receives the adapter position stored by bindStep.
 */
class OperationViewHolder(
    private val binding: OperationBinding,
    private val viewModel: OrderHistoryDetailViewModel,
    private val getImageLauncher: ActivityResultLauncher<PickVisualMediaRequest>,
    private val getSteamPageLauncher: ActivityResultLauncher<Intent>,
    private val getScreenShotLauncher: ActivityResultLauncher<Intent>,
    private val onItemViewClick: ((Int) -> Unit)
) : RecyclerView.ViewHolder(binding.root) {

    companion object {
        /**
         * The same URL feeds both the help thumbnail and the full-screen preview opened when it is
         * tapped.
         */
        private const val HELP_IMAGE_URL = "https://files.example/help/steam-info.png"
    }

    /**
     * Null until the first bindStep; mutable because a reused holder is rebound to other steps and
     * refreshSteamInfo patches this object in place.
     */
    private var stepInfo: OrderDetailStepInfo? = null
    private var billOrder: BillOrder? = null

    /**
     * Reads the stub once at construction, so every bind reuses the same inflated settle section.
     */
    private val settlingStub = binding.settlingViewStub

    init {
        // Reports the last bound position; taps only register when bindStep marked the item
        // clickable, that is, when it is expandable.
        binding.root.setOnClick { notifyItemClick() }
        // Rebind the settling section whenever the selected screenshot changes
        launchOnHolder {
            // Runs for the holder's lifetime and reacts to every emitted value, but only rebinds
            // when the currently bound step is the upload-settle-image type.
            viewModel.selectedCouponId.collect {
                if (stepInfo?.type != OrderDetailStepInfo.StepType.UPLOAD_SETTLE_IMAGE) {
                    return@collect
                }
                if (stepInfo != null && billOrder != null) {
                    // The fields are mutable vars, so they are re-read with !! after the null
                    // check instead of being smart-cast.
                    bindSettleImage(stepInfo = stepInfo!!, billOrder = billOrder!!)
                }
            }
        }
    }

    /**
     * Created on first use and shared by both refresh groups; a level of 0 to 10000 maps to 0 to
     * 360 degrees around the icon's centre.
     */
    private val rotateDrawable by lazy {
        RotateDrawable().apply {
            drawable = binding.root.getDrawable(R.drawable.ic_refresh)
            pivotX = 0.5f
            pivotY = 0.5f
            fromDegrees = 0f
            toDegrees = 360f
        }
    }

    private val spinnerAnimator by lazy {
        // Sweeps the level from 0 to 10000 every 500 ms, one full turn per half second, and
        // repeats until refreshSteamInfo calls end().
        ObjectAnimator.ofInt(rotateDrawable, "level", 0, 10000).apply {
            duration = 500
            repeatCount = ObjectAnimator.INFINITE
        }
    }

    private val steamInfoStub = binding.steamInfoViewStub
    private val sellerSteamInfoStub = binding.sellerSteamInfoViewStub
    private val alertStub = binding.alertViewStub

    /**
     * Stays -1 until bindStep runs, so a click before binding reports -1.
     */
    private var itemPosition = -1

    /**
     * The hiding call runs before the showing call because both toggle refreshGroup:
     * bindSteamInfo(null) hides it and bindSellerInfo then shows it again. Reversing the order
     * would leave the refresh control hidden.
     */
    private fun bindFullStep(stepInfo: OrderDetailStepInfo, billOrder: BillOrder) {
        binding.fullGroup.show()
        binding.simpleGroup.gone()

        bindHeader(stepInfo)
        bindSettleImage(stepInfo, billOrder)

        if (stepInfo.type == OrderDetailStepInfo.StepType.ACCEPT_TRADE_OFFER) {
            bindSteamInfo(null)
            bindSellerInfo(stepInfo.partnerSteamInfoDisplay, stepInfo.tradeOfferHint)
        } else {
            bindSellerInfo(null)
            bindSteamInfo(stepInfo.partnerSteamInfoDisplay)
        }

        bindNotice(stepInfo.notice)
        bindExtraButtons(stepInfo.extraButtons)
        bindButtons(stepInfo.buttons)
    }

    /**
     * A non-expandable step is always shown in full; an expandable one shows full or collapsed
     * according to expand.
     */
    fun bindStep(pos: Int, item: OrderDetailStepInfo, billOrder: BillOrder, expand: Boolean, expandable: Boolean) {
        stepInfo = item
        itemPosition = pos
        this@OperationViewHolder.billOrder = billOrder

        // Also gates the root click listener set in init, so non-expandable rows send no item
        // clicks.
        itemView.isClickable = expandable
        if (expandable) {
            if (expand) {
                bindFullStep(item, billOrder)
            } else {
                bindSimpleStep(item)
            }
        } else {
            bindFullStep(item, billOrder)
        }
    }

    private fun bindSimpleStep(stepInfo: OrderDetailStepInfo) {
        binding.simpleGroup.show()
        binding.fullGroup.gone()

        bindSerialAndTitle(stepInfo, binding.simpleSerialNumber, binding.simpleTitle)
    }

    /**
     * A null argument hides both the stub and the refresh control; otherwise each detail row is
     * shown only when its data is present.
     */
    private fun bindSteamInfo(steamInfo: P2PTradePartnerSteamInfoDisplay?) {
        if (steamInfo == null) {
            steamInfoStub.hideRoot()
            binding.refreshGroup.gone()
        } else {
            steamInfoStub.showRoot()
            binding.refreshGroup.show()
            binding.refreshText.text = getString(R.string.order_refresh_steam_info)
            binding.refreshIcon.setImageDrawable(rotateDrawable)
            // Replaces any earlier listener on each bind, so a tap starts the spinner and one
            // refresh for the current step.
            binding.refreshGroup.setOnClick {
                spinnerAnimator.start()
                refreshSteamInfo()
            }
            val stub = steamInfoStub
            stub.helpImage.apply {
                setImage(HELP_IMAGE_URL)
                setOnClick {
                    ImagePreview.show(
                        stub.root.context.asLaunchable(),
                        listOf(PreviewItem.Url(HELP_IMAGE_URL))
                    )
                }
            }
            // hasSteamAge is checked before the !!, so steamAge is only dereferenced when the flag
            // is set.
            if (steamInfo.hasSteamAge) {
                P2PTradePartnerSteamInfoDisplay.bindSteamAgeIcon(stub.steamAgeIcon, steamInfo.steamAge!!)
                stub.steamAgeLabel.show()
                stub.steamAgeIcon.show()
            } else {
                stub.steamAgeLabel.gone()
                stub.steamAgeIcon.gone()
            }

            if (steamInfo.hasSteamLevel) {
                P2PTradePartnerSteamInfoDisplay.bindSteamLevelIcon(
                    stub.steamLevelIcon,
                    steamInfo.steamLevel!!,
                    steamInfo.levelBadgeStyle,
                    steamInfo.levelBadgeColor
                )
                stub.steamLevelLabel.show()
                stub.steamLevelIcon.show()
            } else {
                stub.steamLevelLabel.gone()
                stub.steamLevelIcon.gone()
            }

            // The name label and value hide together when steamName is null.
            if (steamInfo.steamName != null) {
                stub.steamName.text = steamInfo.steamName
                stub.steamNameLabel.show()
                stub.steamName.show()
            } else {
                stub.steamNameLabel.gone()
                stub.steamName.gone()
            }
        }
    }

    /**
     * Shares refreshGroup and the refresh handler with bindSteamInfo but sets a different refresh
     * label.
     */
    private fun bindSellerInfo(steamInfo: P2PTradePartnerSteamInfoDisplay?, tradeOfferDescription: String? = null) {
        if (steamInfo == null) {
            sellerSteamInfoStub.hideRoot()
            binding.refreshGroup.gone()
        } else {
            sellerSteamInfoStub.showRoot()
            binding.refreshGroup.show()
            binding.refreshText.text = getString(R.string.order_refresh_seller_info)
            binding.refreshIcon.setImageDrawable(rotateDrawable)
            binding.refreshGroup.setOnClick {
                spinnerAnimator.start()
                refreshSteamInfo()
            }
            sellerSteamInfoStub.run {
                // Builds a two-colour title: the label text in one colour, followed by the
                // partner's Steam name in another when it exists.
                val sellerTitle = SpannableStringBuilder().apply {
                    color(getColor(R.color.text_label)) { appendSpanned(getString(R.string.order_seller_info_title)) }
                    steamInfo.steamName?.also {
                        color(getColor(R.color.text_value)) { appendSpanned(it) }
                    }
                }

                title.text = sellerTitle

                // A null or empty hint hides the hint view instead of showing a blank line.
                if (tradeOfferDescription.isNullOrEmpty()) {
                    hint.gone()
                } else {
                    hint.show()
                    hint.text = tradeOfferDescription
                }
            }
        }
    }

    /**
     * With no selected screenshot it only shows a snackbar and never starts the progress state. A
     * MessageResult shows its message and stops progress. On OkResult it waits one second, then
     * reloads the order, completing progress on success or showing the error and stopping progress
     * on failure.
     */
    private fun settleSteamImageFor(billOrder: BillOrder) = launchOnHolder {
        val selectedImage = viewModel.selectedCouponId.value
        if (selectedImage.isNullOrEmpty()) {
            binding.root.showSnackbar(getString(R.string.action_failed_without_screen_shot))
            return@launchOnHolder
        }
        settlingStub.actionButton.startProgress()
        val result = asyncCall {
            PublishRequest(
                billOrder.id,
                billOrder.game,
                selectedImage
            ).send()
        }.await()

        if (result is MessageResult<*>) {
            binding.root.showSnackbar(result.message)
            settlingStub.actionButton.stopProgress()
            return@launchOnHolder
        }
        if (result !is OkResult) {
            return@launchOnHolder
        }
        // The reload starts only after this one-second wait.
        DelayHelper.delay(1000)
        viewModel.reloadOrder(
            { settlingStub.actionButton.completeProgress() },
            {
                binding.root.showSnackbar(it.message)
                settlingStub.actionButton.stopProgress()
            }
        )
    }

    /**
     * Confirming starts the settle request for the given order; cancelling only closes the dialog.
     */
    private fun showSettleDialog(billOrder: BillOrder) {
        DialogBuilderHelper.show(binding.root.context)
            .setTitle(R.string.order_action_settle)
            .setMessage(R.string.order_action_settle_tips)
            .setPositiveButton(R.string.app_confirm) { _, _ ->
                settleSteamImageFor(billOrder)
            }
            .setNegativeButton(R.string.app_cancel) { _, _ ->
            }.show()
    }

    /**
     * On failure it shows the message and stops the spinner. On success it takes the first step in
     * the response with the same type as the bound step, copies its partner info and trade-offer
     * hint into the cached stepInfo, and rebinds the info sections with the same branching as
     * bindFullStep. When no step matches, the spinner stops and nothing is rebound.
     */
    private fun refreshSteamInfo() = launchOnHolder {
        viewModel.refreshOrderDetail(
            { result ->
                launchCall {
                    binding.root.showSnackbar(result.message)
                    spinnerAnimator.end()
                }
            },
            { response ->
                launchCall {
                    spinnerAnimator.end()
                    // Any missing level in the response chain, or no step of the same type, yields
                    // null.
                    val latest = response.data.billOrder.manualConfirmData?.operation?.steps
                        ?.firstOrNull { it.type == stepInfo?.type }
                    if (latest != null) {
                        stepInfo?.partnerSteamInfo = latest.partnerSteamInfo
                        stepInfo?.tradeOfferHint = latest.tradeOfferHint
                        // Mirrors bindFullStep: seller info for the accept-trade-offer step, Steam
                        // info for every other type.
                        if (stepInfo?.type == OrderDetailStepInfo.StepType.ACCEPT_TRADE_OFFER) {
                            bindSteamInfo(null)
                            bindSellerInfo(stepInfo?.partnerSteamInfoDisplay, stepInfo?.tradeOfferHint)
                        } else {
                            bindSellerInfo(null)
                            bindSteamInfo(stepInfo?.partnerSteamInfoDisplay)
                        }
                    }
                }
            }
        )
    }

    private fun notifyItemClick() {
        onItemViewClick(itemPosition)
    }

    /**
     * The more button appears only with a non-empty moreUrl and opens it in a web page with an
     * empty title.
     */
    private fun bindHeader(stepInfo: OrderDetailStepInfo) {
        if (stepInfo.moreUrl.isNullOrEmpty()) {
            binding.more.gone()
        } else {
            binding.more.run {
                show()
                setOnClick {
                    WebActivity.launch(binding.root.context.asLaunchable(), url = stepInfo.moreUrl!!, title = "")
                }
            }
        }
        bindSerialAndTitle(stepInfo, binding.serialNumber, binding.title)
        if (stepInfo.subTitle.isNullOrEmpty()) {
            binding.subTitle.gone()
        } else {
            binding.subTitle.run {
                show()
                text = stepInfo.subTitle
            }
        }
        bindImage(stepInfo.image)
    }

    /**
     * The adapter, layout manager and spacing decoration are installed only once, when the list
     * has no adapter yet. A rebound holder reuses them, so decorations are not stacked; each bind
     * just submits the new list.
     */
    private fun bindButtons(actions: List<OrderDetailPageButtonInfo>) {
        if (actions.isEmpty()) {
            binding.buttonList.gone()
        } else {
            binding.buttonList.run {
                show()
                if (adapter == null) {
                    setAdapter(ProgressButtonAdapter(viewModel, getSteamPageLauncher))
                    setLayoutManager(LinearLayoutManager(context))
                    addItemDecoration(
                        SpacingItemDecoration(
                            resources,
                            false,
                            dividerColor = color(R.color.divider),
                            spacing = dimen(R.dimen.button_spacing)
                        )
                    )
                }
                (adapter as ProgressButtonAdapter).submit(actions)
            }
        }
    }

    /**
     * Same one-time setup as bindButtons, on a separate list with its own adapter and spacing.
     */
    private fun bindExtraButtons(actions: List<OrderDetailPageButtonInfo>) {
        if (actions.isEmpty()) {
            binding.buttonExtraList.gone()
        } else {
            binding.buttonExtraList.run {
                show()
                if (adapter == null) {
                    setAdapter(ExtraButtonAdapter(viewModel, getSteamPageLauncher))
                    setLayoutManager(LinearLayoutManager(context))
                    addItemDecoration(
                        SpacingItemDecoration(
                            resources,
                            false,
                            dividerColor = color(R.color.divider),
                            spacing = dimen(R.dimen.extra_button_spacing)
                        )
                    )
                }
                (adapter as ExtraButtonAdapter).submit(actions)
            }
        }
    }

    /**
     * The pattern is compiled as a regular expression on every call, and each match gets its own
     * colour span. For input "Steam BUFF" and pattern "BUFF", the match runs from index 6 to 10.
     */
    private fun highlightMatches(pattern: String, input: String, spannableText: SpannableString) {
        val compiledPattern = Pattern.compile(pattern)
        val matcher = compiledPattern.matcher(input)
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            spannableText.setSpan(
                ForegroundColorSpan(getColor(R.color.text_highlight)),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    /**
     * The same logic fills both the collapsed and the expanded header, depending on which pair of
     * views is passed in.
     */
    private fun bindSerialAndTitle(stepInfo: OrderDetailStepInfo, serialNumber: TextView, title: TextView) {
        if (stepInfo.serialNumber.isNullOrEmpty()) {
            serialNumber.gone()
        } else {
            serialNumber.run {
                show()
                text = stepInfo.serialNumber
            }
        }
        if (stepInfo.title.isNullOrEmpty()) {
            title.gone()
        } else {
            val spannableText = SpannableString(stepInfo.title)
            // Two case-sensitive passes over the same title; lowercase "steam" is not coloured,
            // and both words can be highlighted in one title.
            highlightMatches("BUFF", stepInfo.title!!, spannableText)
            highlightMatches("Steam", stepInfo.title!!, spannableText)
            title.run {
                show()
                text = spannableText
            }
        }
    }

    /**
     * Shows the section only for the upload-settle-image step and hides it for any other type; the
     * collector calls this again whenever the selected screenshot changes.
     */
    private fun bindSettleImage(stepInfo: OrderDetailStepInfo, billOrder: BillOrder) {
        if (stepInfo.type == OrderDetailStepInfo.StepType.UPLOAD_SETTLE_IMAGE) {
            settlingStub.run {
                showRoot()
                // With no goods name the line shows just " - ".
                goodsName.text = SpannableStringBuilder().apply {
                    appendSpanned(" - ")
                    appendSpanned(billOrder.goods?.name ?: "")
                }
                // nameColor is converted with toInt and used directly as an ARGB colour int.
                billOrder.goods?.nameColor?.let { goodsName.setTextColor(it.toInt()) }

                // Decides whether the picker offers the Steam screenshot choice besides the local
                // photo choice.
                val hasQuickInfo = stepInfo.settlingSteamInfo != null
                val selectedImage = viewModel.selectedCouponId.value
                // A null or blank selection shows the add-photo group and clears the preview
                // image.
                if (!selectedImage.isNullOrBlank()) {
                    addPhotoGroup.gone()
                    selectedPhotoGroup.show()
                    selectedPhoto.setImage(selectedImage)
                } else {
                    addPhotoGroup.show()
                    selectedPhotoGroup.gone()
                    selectedPhoto.setImage(null)
                }
                deleteIcon.setOnClick {
                    // Changing the value makes the init collector rebind this section, which then
                    // takes the blank branch and shows the add-photo group again.
                    viewModel.selectedCouponId.value = ""
                }
                addPhotoGroup.setOnClick {
                    val context = binding.root.context
                    // The choice ids "1" and "2" must match the cases in handleActionId; "2" is
                    // only offered when settlingSteamInfo exists.
                    BottomSheetChoiceDialog.show(
                        context,
                        getString(R.string.order_action_screen_shot),
                        arrayListOf(
                            BottomSheetChoiceDialog.Choice("1", getString(R.string.action_local_photo)),
                        ).apply {
                            if (hasQuickInfo) {
                                add(BottomSheetChoiceDialog.Choice("2", getString(R.string.action_steam_screen_shot)))
                            }
                        }
                    ) {
                        handleActionId(it, stepInfo, billOrder)
                    }
                }
                actionButton.setOnClick {
                    // Uses the holder's latest bound order rather than the parameter, and does
                    // nothing if none is bound.
                    val order = this@OperationViewHolder.billOrder ?: return@setOnClick
                    showSettleDialog(order)
                }
            }
        } else {
            settlingStub.hideRoot()
        }
    }

    /**
     * A null image hides the view. Otherwise the aspect ratio is set before loading, and a
     * placeholder shows until the image arrives, center-cropped.
     */
    private fun bindImage(imageInfo: OrderDetailStepInfo.Image?) {
        if (imageInfo == null) {
            binding.imageInfo.gone()
        } else {
            binding.imageInfo.run {
                show()
                setAspectRatio(imageInfo.aspectRatio)
            }
            binding.imageInfo.setImage(
                imageInfo.url,
                binding.imageInfo.drawableOf(R.drawable.image_placeholder),
                false,
                shouldCenterCrop = true
            )
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a colour string it cannot parse.
     */
    private fun bindNotice(notice: OrderDetailStepInfo.OrderDetailStepInfoNotice?) {
        if (notice == null) {
            alertStub.hideRoot()
        } else {
            alertStub.showRoot()
            val noticeColor = Color.parseColor(notice.color)
            // An alpha of 15 out of 255 gives a faint tint of the notice colour; for example,
            // 0xFFFF0000 becomes 0x0FFF0000.
            val backgroundColor = ColorUtils.setAlphaComponent(noticeColor, 15)
            alertStub.alertText.setBackgroundColor(backgroundColor)
            alertStub.alertText.setTextColor(noticeColor)
            alertStub.alertText.text = SpannableStringBuilder().apply {
                // A fixed icon character comes before the notice text; subText, when present, goes
                // on a new line.
                appendSpanned("\ud83d\udca1")
                appendSpanned(notice.text)
                notice.subText?.let {
                    appendSpanned("\n")
                    appendSpanned(it)
                }
            }
        }
    }

    /**
     * Id "1" opens the system image picker limited to images. Id "2" opens the Steam web page in
     * screenshot mode, but only when settlingSteamInfo, its entry, the web entry type and a
     * non-blank URL are all present; otherwise it returns silently. Any other id does nothing.
     */
    private fun handleActionId(actionId: String, stepInfo: OrderDetailStepInfo, billOrder: BillOrder) {
        when (actionId) {
            "1" -> {
                getImageLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            }

            "2" -> {
                val action = stepInfo.settlingSteamInfo ?: return
                val webEntryInfo = action.entry ?: return
                if (webEntryInfo.type == Entry.Type.WEB.value) {
                    val url = webEntryInfo.url
                    if (url.isNullOrBlank()) return
                    val context = binding.root.context
                    getScreenShotLauncher.launch(
                        SteamWebActivity.launchIntent(
                            context,
                            url = webEntryInfo.url!!,
                            title = stepInfo.settlingSteamInfo!!.title,
                            loginRequired = true,
                            screenShotMode = true,
                            screenShotInfo = ScreenShotInfo(
                                billOrder.id,
                                billOrder.game,
                                stepInfo.settlingSteamInfo!!.screenShotKey,
                                stepInfo.settlingSteamInfo!!.screenShotSelectors.getOrNull(0)
                            ),
                            forResult = true
                        )
                    )
                }
            }
        }
    }

}
