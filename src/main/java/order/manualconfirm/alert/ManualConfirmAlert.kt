/*
 * Shows a non-cancelable confirmation dialog for an order-detail action, built from an
 * OrderDetailConfirmAlert. Blank or null fields hide their views, so the title, content, tip,
 * check section and each button appear only when they have data. Confirm either submits straight
 * through submitReasonAndConfirm or, when the alert carries extra, opens a dispute flow where a
 * reason is picked from a list or a two-column grid sheet and then submitted. Results go back
 * through onPerformClickOK with the trigger button's value, or through onPerformClickFailed with
 * the rejection value, or null when cancel is pressed.
 */
package order.manualconfirm.alert

import android.content.Context
import android.content.Intent
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resources.ColorRes
import app.resources.DimenRes
import resources.DrawableIds
import app.resources.StyleRes
import com.netease.buff.core.BuffActivity
import com.netease.buff.market.model.manualConfirm.OrderDetailConfirmAlert
import com.netease.buff.market.model.manualConfirm.OrderDetailPageButtonInfo
import com.netease.buff.databinding.AlertBinding
import com.netease.buff.databinding.DetailBinding
import com.netease.buff.databinding.GridDialogBinding
import com.netease.buff.databinding.ReasonDialogBinding
import decoration.GridSpacingDecoration
import decoration.SpacingItemDecoration
import ui.dialog.DialogBuilderHelper
import graphics.ColorHelper
import order.history.manualconfirm.ManualConfirmHelper.submitReasonAndConfirm
import util.appendText
import util.colorOf
import utils.dimenOf
import util.drawableOf
import util.flashHighlight
import util.hideStub
import util.hideView
import extensions.setDrawables
import util.setThrottledClickListener
import util.showStub
import util.showTooltip
import util.showView

object ManualConfirmAlert {
    /**
     * Extension on the alert, so cancelText, confirmText, checkNotice and extra are read from the
     * receiver; the caller supplies the outcome callbacks and the launcher and offer id that
     * submitReasonAndConfirm needs.
     */
    fun OrderDetailConfirmAlert.showConfirmAlert(
        activity: BuffActivity,
        triggerButtonInfo: OrderDetailPageButtonInfo,
        onPerformClickOK: (String) -> Unit,
        onPerformClickFailed: (String?) -> Unit,
        getSteamPageLauncher: ActivityResultLauncher<Intent>,
        tradeOfferId: String?,
    ) {
        val confirmAlert = this
        // Tick state of the check button, shared by the toggle and confirm click closures; every
        // dialog starts unticked.
        var checked = false
        val bindingMeta = DetailBinding.inflate(LayoutInflater.from(activity))
        // Built with setCancelable(false), so back or outside taps do not close it and only the
        // button handlers below dismiss it.
        val dialog = DialogBuilderHelper.Builder(activity, StyleRes.dialogTheme)
            .setView(bindingMeta.root)
            .setCancelable(false)
            .show()

        bindTitle(confirmAlert.title, bindingMeta.title)
        bindContent(confirmAlert.content, bindingMeta.content)
        bindTip(confirmAlert.tip, bindingMeta.tipViewStub)

        val bindButton = bindingMeta.buttons
        // True when at least one of the two button labels has visible text; it decides whether the
        // button stub is shown at all.
        val showBindButton =
            !cancelText.isNullOrBlank() || !confirmText.isNullOrBlank()

        // Set when a notice with a visible title exists. Confirm then stays gated on
        // `checked`.
        var hasCheckSection = false
        if (checkNotice != null) {
            // Local copy of the receiver property, so the closures below read one stable notice.
            val notice = checkNotice!!
            hasCheckSection = !notice.title.isNullOrBlank()
            bindingMeta.checkSection.showStub()
            val checkSection = bindingMeta.checkSection
            // Icon, color and title of the check button follow the checked state
            val buttonSectionTextBinding = { checked: Boolean, title: String, color: Int, button: TextView ->
                if (checked) {
                    button.setDrawables(
                        start = button.drawableOf(
                            DrawableIds.iconChecked,
                        )
                    )
                } else {
                    button.setDrawables(
                        start = button.drawableOf(
                            DrawableIds.iconUnchecked,
                        )
                    )
                }
                button.setTextColor(color)
                button.text = title
                button
            }
            // Same condition as hasCheckSection: only a titled notice gets a toggle, and only then
            // is confirm gated on the tick.
            if (!notice.title.isNullOrBlank()) {
                checkSection.confirmCheckButton.setThrottledClickListener(
                    block = {
                        checked = !checked
                        buttonSectionTextBinding(
                            checked,
                            notice.title!!,
                            notice.color,
                            checkSection.confirmCheckButton,
                        )
                    }
                )
                // Initial render, which shows the unticked icon because checked is still false
                // here.
                buttonSectionTextBinding(
                    checked,
                    notice.title!!,
                    notice.color,
                    checkSection.confirmCheckButton,
                )
            } else {
                // With no title the toggle is hidden and hasCheckSection stays false, so a
                // body-only notice is shown as plain text and never blocks confirm.
                checkSection.confirmCheckButton.hideView()
            }

            if (!notice.body.isNullOrBlank()) {
                checkSection.confirmContent.showView()
                checkSection.confirmContent.setTextColor(notice.color)
                checkSection.confirmContent.text = notice.body
                // The container background is notice.color passed through withAlpha with 15, and
                // the body text uses the color unchanged.
                checkSection.confirmContainer.setBackgroundColor(
                    ColorHelper.withAlpha(notice.color, 15)
                )
            } else {
                checkSection.confirmContent.hideView()
            }
        } else {
            bindingMeta.checkSection.hideStub()
        }

        // With no button labels the method returns here, so no cancel or confirm handler is ever
        // attached to this dialog.
        if (!showBindButton) {
            bindingMeta.buttons.hideStub()
            return
        }
        bindingMeta.buttons.showStub()
        if (!confirmAlert.cancelText.isNullOrBlank()) {
            bindButton.cancel.showView()
            bindButton.cancel.text = confirmAlert.cancelText
            // Cancel passes null to the failure callback, which separates a user cancel from a
            // rejected submit that passes its own value.
            bindButton.cancel.setThrottledClickListener(block = {
                dialog.dismiss()
                onPerformClickFailed(null)
            })
        } else {
            bindButton.cancel.hideView()
        }

        if (!confirmAlert.confirmText.isNullOrBlank()) {
            bindButton.confirm.showView()
            bindButton.confirm.text = confirmAlert.confirmText
            bindButton.confirm.setThrottledClickListener(block = {
                if (hasCheckSection){
                    if (!checked){
                        // Falls back to the fixed English text when the notice has no hint.
                        bindButton.confirm.showTooltip(
                            checkNotice?.hint ?: "You have to make the confirmation first",
                        )
                        // Flashes the check button so the user sees which control blocks confirm.
                        bindingMeta.checkSection.confirmCheckButton.flashHighlight(50)
                        return@setThrottledClickListener
                    }
                }

                if (confirmAlert.extra != null) {
                    // The main dialog closes before the dispute flow opens; the result callbacks
                    // call dismiss again on this already-closed dialog before reporting.
                    dialog.dismiss()
                    // The chosen reason string is passed to submitReasonAndConfirm, and only its
                    // outcome reaches onPerformClickOK or onPerformClickFailed.
                    showDisputeDialog(
                        context = activity,
                        extra = confirmAlert.extra!!,
                        onReasonSelected = { reason ->
                            triggerButtonInfo.submitReasonAndConfirm(
                                activity = activity,
                                reason = reason,
                                tradeOfferId = tradeOfferId,
                                button = bindButton.confirm,
                                getSteamPageLauncher = getSteamPageLauncher,
                                onReasonSubmitResolved = { _ ->
                                    dialog.dismiss()
                                    onPerformClickOK(triggerButtonInfo.value)
                                },
                                onReasonSubmitRejected = {
                                    dialog.dismiss()
                                    onPerformClickFailed(it)
                                },
                            )
                        }
                    )
                } else {
                    // Without extra no reason is passed, and the confirm button itself is handed
                    // to the helper.
                    triggerButtonInfo.submitReasonAndConfirm(
                        activity = activity,
                        tradeOfferId = tradeOfferId,
                        button = bindButton.confirm,
                        getSteamPageLauncher = getSteamPageLauncher,
                        onReasonSubmitResolved = { _ ->
                            dialog.dismiss()
                            onPerformClickOK(triggerButtonInfo.value)
                        },
                        onReasonSubmitRejected = {
                            dialog.dismiss()
                            onPerformClickFailed(it)
                        },
                    )
                }
            })
        } else {
            bindButton.confirm.hideView()
        }
    }

    /**
     * Hides the view for null or whitespace-only text, otherwise shows it and sets the text.
     */
    fun bindTitle(title: String?, titleView: TextView) {
        if (title.isNullOrBlank()) {
            titleView.hideView()
            return
        }
        titleView.showView()
        titleView.text = title
    }

    /**
     * A null tip hides the whole stub and returns early.
     */
    fun bindTip(tip: OrderDetailConfirmAlert.Notice?, tipViewStub: AlertBinding) {
        val tip = tip ?: run {
            tipViewStub.hideStub()
            return
        }
        tipViewStub.showStub()
        // The title, if set, is preceded by a fixed marker character. The body, if set, is
        // preceded by a newline, so a tip with only a body starts with an empty first line.
        tipViewStub.tipText.text = SpannableStringBuilder().apply {
            tip.title?.also {
                appendText("\uD83D\uDCA1")
                appendText(
                    text = it,
                )
            }
            tip.body?.also {
                appendText(text = "\n")
                appendText(
                    text = it,
                )
            }
        }

        // The tip uses the same tint as the check section: its color through withAlpha with 15 for
        // the background, and unchanged for the text.
        tipViewStub.tipText.setBackgroundColor(
            ColorHelper.withAlpha(tip.color, 15)
        )
        tipViewStub.tipText.setTextColor(tip.color)
    }

    /**
     * Same blank rule as bindTitle, applied to the content view.
     */
    fun bindContent(content: String?, contentView: TextView) {
        if (content.isNullOrBlank()) {
            contentView.hideView()
            return
        }
        contentView.showView()
        contentView.text = content
    }


    /**
     * Runs two dialogs: a reason list shown at once, and a grid sheet created hidden. The list
     * adapter can switch to the grid through onOptionsLoaded, and the grid's button goes back to
     * the list. The chosen value goes out through onReasonSelected.
     */
    private fun showDisputeDialog(
        context: Context,
        extra: OrderDetailConfirmAlert.Extra,
        onReasonSelected: (String) -> Unit,
    ) {
        val disputeBinding = ReasonDialogBinding.inflate(LayoutInflater.from(context))
        val disputeDialog = DialogBuilderHelper.Builder(context, StyleRes.dialogTheme)
            .setView(disputeBinding.root)
            .setCancelable(false)
            .show()

        bindTitle(extra.title, disputeBinding.title)
        bindContent(extra.content, disputeBinding.content)

        // Closing the reason list this way calls neither onReasonSelected nor any outcome
        // callback.
        disputeBinding.button.setThrottledClickListener(block = {
            disputeDialog.dismiss()
        })

        val othersGridBinding = GridDialogBinding.inflate(LayoutInflater.from(context))
        // createSheet builds the sheet without showing it; it stays hidden until onOptionsLoaded
        // calls showSheet.
        val othersGridDialog = DialogBuilderHelper.Builder(context, StyleRes.dialogTheme)
            .setView(othersGridBinding.root)
            .setCancelable(false)
            .createSheet()

        bindTitle(extra.title, othersGridBinding.title)
        bindContent(extra.content, othersGridBinding.content)

        // Back navigation: hides the sheet and shows the reason dialog again, which works because
        // that dialog was only dismissed.
        othersGridBinding.button.setThrottledClickListener(block = {
            othersGridDialog.hideSheet()
            disputeDialog.show()
        })

        // Shared by the reason list and the option grid
        val listener = object : ReasonListener {
            // Replaces the list with the grid, then fills the grid adapter; the cast holds because
            // the adapter is set to ExtraReasonOptionAdapter further down.
            override fun onOptionsLoaded(options: List<OrderDetailConfirmAlert.ExtraDisputeReasonOption>) {
                disputeDialog.dismiss()
                othersGridDialog.showSheet()
                (othersGridBinding.recycler.adapter as ExtraReasonOptionAdapter).submitItems(
                    list = options,
                )
            }

            // The reason is forwarded first, then both dialogs close, so one pick from either view
            // ends the whole dispute flow.
            override fun onReasonPicked(value: String) {
                onReasonSelected(value)
                disputeDialog.dismiss()
                othersGridDialog.hideSheet()
            }
        }

        // A new list adapter is made on each call, and it gets the same listener as the grid.
        val reasonAdapter = SortType(listener = listener)
        if (disputeBinding.recycler.adapter == null) {
            disputeBinding.recycler.apply {
                adapter = reasonAdapter
                layoutManager = LinearLayoutManager(context)
                // One dimension serves as the left and right inset and as the gap between rows,
                // with a divider in the option spacing color.
                val verticalDp = dimenOf(
                    DimenRes.listPadding
                )
                addItemDecoration(
                    SpacingItemDecoration(
                        resources,
                        false,
                        left = verticalDp, right = verticalDp,
                        dividerColor = colorOf(ColorRes.optionSpacing),
                        spacing = verticalDp,
                    )
                )
            }
        }
        // The reason list is loaded from extra.reasons after the recycler is set up.
        reasonAdapter.submitItems(
            list = extra.reasons,
        )

        if (othersGridBinding.recycler.adapter == null) {
            othersGridBinding.recycler.apply {
                adapter = ExtraReasonOptionAdapter(listener = listener)
                val padding = dimenOf(
                    DimenRes.gridPadding,
                )
                // Two columns, and every position spans one cell, so options fill the grid in
                // pairs.
                layoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false).apply {
                    spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                        override fun getSpanSize(position: Int): Int {
                            return 1
                        }
                    }
                }
                // GridSpacingDecoration is given the same dimension for the gap between cells and
                // for the outer padding, with spanCount matching the two-column layout.
                addItemDecoration(
                    GridSpacingDecoration(
                        spanCount = 2,
                        spacingPx = padding,
                        contentPadding = padding,
                    )
                )
            }
        }
    }
}
