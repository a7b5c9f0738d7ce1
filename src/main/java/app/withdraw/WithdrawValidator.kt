/*
 * Computes and checks withdrawal amounts and drives a reward-points picker dialog.
 * computeWithdrawAmount proposes a default amount from the available balance, fitted to the large
 * or little limits. validateWithdraw rejects zero or over-balance amounts and routes the rest to
 * validateLargeWithdraw or validateLittleWithdraw, which end in exactly one of their success or
 * invalid callbacks, the latter with a localized message. showRewardPointsDialog keeps the
 * selection in a local variable shared by its click handlers, and every change goes through
 * updateSummary, which redraws count, colour and fee, then calls updateButtons.
 */
package app.withdraw

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import app.like.formatDefaultCurrency
import app.like.formatDefaultCurrencyString
import app.resources.StyleRes
import com.netease.buff.recharge_withdraw.network.model.LargeWithdrawInfoItem
import com.netease.buff.recharge_withdraw.network.model.RewardPointFeeRate
import com.netease.buff.recharge_withdraw.network.response.WithdrawInfoResponse.WithdrawInfoItem
import com.netease.buff.databinding.RewardPointsDialogBinding
import app.resources.ColorRes
import res.DrawableRes
import res.StringRes
import ui.dialog.HighlightTextFormatter
import extensions.hideKeyboard
import views.loadColor
import util.drawableOf as loadDrawable
import views.loadString
import extensions.onClick
import extensions.show
import kotlin.math.max
import kotlin.math.min

object WithdrawValidator {
    /**
     * Amounts below the little minimum pass through unchanged; others are capped at the little
     * maximum. With min 10 and max 500, 5 gives 5 and 800 gives 500.
     */
    fun clampToLittleLimit(availableWithdrawAmount: Double, littleWithdrawInfoItem: WithdrawInfoItem): Double {
        return if (availableWithdrawAmount < littleWithdrawInfoItem.amountLimit.min.toDouble()) availableWithdrawAmount else min(availableWithdrawAmount, littleWithdrawInfoItem.amountLimit.max.toDouble())
    }

    /**
     * Returns a suggested amount rather than validating; the large path is used only when allowed
     * and the balance reaches the large minimum.
     */
    fun computeWithdrawAmount(
        availableWithdrawAmount: Double,
        largeWithdrawInfoItem: LargeWithdrawInfoItem,
        littleWithdrawInfoItem: WithdrawInfoItem,
        allowLargeWithdraw: Boolean
    ): Double {
        // The large ceiling is the smaller of remaining quota and large maximum, but never below
        // the large minimum. With min 1000, max 50000 and remaining 3000 this is 3000; with
        // remaining 0 it falls back to 1000.
        val maxAmount = max(largeWithdrawInfoItem.amountLimit.min.toDouble(), min(largeWithdrawInfoItem.remainingAmount.toDouble(), largeWithdrawInfoItem.amountLimit.max.toDouble()))
        val stepAmount = largeWithdrawInfoItem.amountLimit.step.toDouble()
        return if (allowLargeWithdraw) {
            if (availableWithdrawAmount < largeWithdrawInfoItem.amountLimit.min.toDouble()) {
                clampToLittleLimit(availableWithdrawAmount, littleWithdrawInfoItem)
            } else {
                // Rounded down to a whole number of steps
                (min(availableWithdrawAmount, maxAmount) / stepAmount).toInt() * stepAmount
            }
        } else {
            clampToLittleLimit(availableWithdrawAmount, littleWithdrawInfoItem)
        }
    }

    /**
     * Checks run in a fixed order and the first failure wins, so a too-small amount reports the
     * minimum even when quota is also zero.
     */
    fun validateLargeWithdraw(resources: Resources, withdrawAmount: Double, largeWithdrawInfo: LargeWithdrawInfoItem, onLargeWithdrawValid: (Double) -> Unit, invalid: (String) -> Unit) {
        if (withdrawAmount == 0.0) {
            val message = resources.getString(StringRes.withdraw_amount_zero)
            invalid(message)
            return
        }
        val largeMax = largeWithdrawInfo.amountLimit.max.toDouble()
        val largeMin = largeWithdrawInfo.amountLimit.min.toDouble()
        // dayCount holds the limit's step and rewardPointAmount holds the remaining quota,
        // whatever the names suggest.
        val dayCount = largeWithdrawInfo.amountLimit.step.toDouble()
        val rewardPointAmount = largeWithdrawInfo.remainingAmount.toDouble()
        if (withdrawAmount < largeMin) {
            val message = resources.getString(StringRes.large_withdraw_below_min, formatDefaultCurrency(largeMin))
            invalid(message)
        } else if (withdrawAmount > largeMax) {
            val message = resources.getString(StringRes.large_withdraw_above_max, formatDefaultCurrency(largeMax))
            invalid(message)
        } else if (rewardPointAmount == 0.0) {
            val message = resources.getString(StringRes.large_withdraw_no_quota)
            invalid(message)
        } else if (withdrawAmount > rewardPointAmount) {
            val message = resources.getString(StringRes.withdraw_amount_exceeds)
            invalid(message)
        } else if (withdrawAmount % dayCount == 0.0) {
            onLargeWithdrawValid(withdrawAmount)
        } else {
            val message = resources.getString(StringRes.large_withdraw_not_multiple, formatDefaultCurrency(dayCount))
            invalid(message)
        }
    }

    /**
     * Has no zero check of its own; validateWithdraw rejects zero before calling it.
     */
    fun validateLittleWithdraw(resources: Resources, withdrawAmount: Double, littleWithdrawInfo: WithdrawInfoItem, onLittleWithdrawValid: (Double) -> Unit, invalid: (String) -> Unit) {
        val maxAmount = littleWithdrawInfo.amountLimit.max.toDouble()
        val minAmount = littleWithdrawInfo.amountLimit.min.toDouble()
        val validDays = littleWithdrawInfo.remainingTimes
        if (withdrawAmount < minAmount) {
            val message = resources.getString(StringRes.withdraw_below_min)
            invalid(message)
        } else if (withdrawAmount > maxAmount) {
            val message = resources.getString(StringRes.withdraw_above_max)
            invalid(message)
        } else if (validDays == 0) {
            val message = resources.getString(StringRes.withdraw_no_times_left)
            invalid(message)
        } else {
            onLittleWithdrawValid(withdrawAmount)
        }
    }

    /**
     * The optional onChecking callbacks fire before the matching validation starts, whatever its
     * outcome.
     */
    fun validateWithdraw(
        resources: Resources,
        withdrawAmount: Double,
        availableWithdrawAmount: Double,
        allowLargeWithdraw: Boolean,
        largeWithdrawInfo: LargeWithdrawInfoItem,
        littleWithdrawInfo: WithdrawInfoItem,
        onLargeWithdrawValid: (Double) -> Unit,
        onLittleWithdrawValid: (Double) -> Unit,
        onCheckingLargeWithdrawValid: (() -> Unit)? = null,
        onCheckingLittleWithdrawValid: (() -> Unit)? = null,
        invalid: (String) -> Unit
    ) {
        if (withdrawAmount == 0.0) {
            val message = resources.getString(StringRes.withdraw_amount_zero)
            invalid(message)
            return
        }
        // Runs before any limit check, so an amount above the balance always reports the exceeds
        // message.
        if (withdrawAmount > availableWithdrawAmount) {
            val message = resources.getString(StringRes.withdraw_amount_exceeds)
            invalid(message)
            return
        }
        if (allowLargeWithdraw) {
            // Only amounts strictly above the large minimum go to the large checks; with a large
            // minimum of 1000, an amount of exactly 1000 is validated against the little limits.
            if (withdrawAmount > largeWithdrawInfo.amountLimit.min.toDouble()) {
                onCheckingLargeWithdrawValid?.invoke()
                validateLargeWithdraw(resources, withdrawAmount, largeWithdrawInfo, onLargeWithdrawValid, invalid)
            } else {
                onCheckingLittleWithdrawValid?.invoke()
                validateLittleWithdraw(resources, withdrawAmount, littleWithdrawInfo, onLittleWithdrawValid, invalid)
            }
        } else {
            onCheckingLittleWithdrawValid?.invoke()
            validateLittleWithdraw(resources, withdrawAmount, littleWithdrawInfo, onLittleWithdrawValid, invalid)
        }
    }

    /**
     * Sets both enabled state and icon for each control, so the disabled look always matches
     * whether the control reacts to clicks.
     */
    fun updateButtons(maxRewardPoints: Int, currentSelectedPoints: Int, binding: RewardPointsDialogBinding) {
        // Branches are tried in order, so a selection of 0 takes the first branch even when
        // maxRewardPoints is also 0.
        when {
            currentSelectedPoints <= 0 -> {
                binding.minusButtonContainer.isEnabled = false
                binding.plusButtonContainer.isEnabled = true
                binding.minusIcon.setImageDrawable(binding.root.loadDrawable(DrawableRes.ic_minus_disabled))
                binding.plusIcon.setImageDrawable(binding.root.loadDrawable(DrawableRes.ic_plus))
            }
            currentSelectedPoints >= maxRewardPoints -> {
                binding.minusButtonContainer.isEnabled = true
                binding.plusButtonContainer.isEnabled = false
                binding.minusIcon.setImageDrawable(binding.root.loadDrawable(DrawableRes.ic_minus))
                binding.plusIcon.setImageDrawable(binding.root.loadDrawable(DrawableRes.ic_plus_disabled))
            }
            else -> {
                binding.minusButtonContainer.isEnabled = true
                binding.plusButtonContainer.isEnabled = true
                binding.minusIcon.setImageDrawable(binding.root.loadDrawable(DrawableRes.ic_minus))
                binding.plusIcon.setImageDrawable(binding.root.loadDrawable(DrawableRes.ic_plus))
            }
        }
    }

    /**
     * The fee is formatted as currency, then passed through HighlightTextFormatter before it is
     * shown; the buttons are refreshed last so they match the new selection.
     */
    fun updateSummary(binding: RewardPointsDialogBinding, selectedPoints: Int, maxRewardPoint: Int, fee: Int) {
        binding.pointsText.text = selectedPoints.toString()
        // Only exactly zero gets the zero colour; any other count uses the selected colour.
        if (selectedPoints == 0) {
            binding.pointsText.setTextColor(binding.root.loadColor(ColorRes.reward_points_zero))
        } else {
            binding.pointsText.setTextColor(binding.root.loadColor(ColorRes.reward_points_selected))
        }
        binding.feeText.text = HighlightTextFormatter.format(binding.root.loadString(StringRes.reward_points_fee, formatDefaultCurrencyString(fee.toString())))
        updateButtons(maxRewardPoint, selectedPoints, binding)
    }

    /**
     * The dialog cannot be dismissed by back press or outside touch, so only cancel or confirm
     * closes it, and onConfirm runs only from confirm.
     */
    fun showRewardPointsDialog(context: Context, currentPoint: Int, feeMax: Int, maxRewardPoint: Int, rate: RewardPointFeeRate, onConfirm: (Int) -> Unit) {
        val binding = RewardPointsDialogBinding.inflate(LayoutInflater.from(context))
        val alertDialog = AlertDialog.Builder(context, StyleRes.dialog_theme)
            .setView(binding.root)
            .setCancelable(false)
            .show()
        // Local state captured by every click handler below; it starts from currentPoint without
        // being clamped to 0..maxRewardPoint.
        var currentSelectedPoints = currentPoint
        binding.hint.show()
        binding.hint.text = context.getString(StringRes.reward_points_hint, maxRewardPoint.toString())
        binding.useAll.show()
        binding.useAll.onClick {
            currentSelectedPoints = maxRewardPoint
            // Fee uses integer division, so only whole blocks of rate.points count, capped at
            // feeMax: with points 100, fee 1 and 250 selected, the fee is 2 unless feeMax is
            // lower.
            updateSummary(binding, maxRewardPoint, maxRewardPoint, min(feeMax, maxRewardPoint / rate.points * rate.fee))
        }
        updateSummary(binding, currentSelectedPoints, maxRewardPoint, min(feeMax, currentSelectedPoints / rate.points * rate.fee))
        binding.minusButtonContainer.onClick {
            // Each press moves the selection by rate.points, kept within 0 and maxRewardPoint.
            currentSelectedPoints = max(0, currentSelectedPoints - rate.points)
            updateSummary(binding, currentSelectedPoints, maxRewardPoint, min(feeMax, currentSelectedPoints / rate.points * rate.fee))
        }
        binding.plusButtonContainer.onClick {
            // Capped at maxRewardPoint: with max 250 and points 100, pressing plus at 200 gives
            // 250, not 300.
            currentSelectedPoints = min(maxRewardPoint, currentSelectedPoints + rate.points)
            updateSummary(binding, currentSelectedPoints, maxRewardPoint, min(feeMax, currentSelectedPoints / rate.points * rate.fee))
        }
        binding.cancel.onClick {
            // Dismisses without calling onConfirm, so the caller's selection stays unchanged.
            binding.cancel.hideKeyboard()
            alertDialog.dismiss()
        }
        binding.confirm.onClick {
            // The selection is reported before the dialog closes.
            onConfirm(currentSelectedPoints)
            alertDialog.dismiss()
        }
    }
}
