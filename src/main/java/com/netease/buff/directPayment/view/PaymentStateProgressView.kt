/*
 * Shows a three-step payment progress bar: three icons, three connecting lines and three labels,
 * inflated from a layout binding. Each show method sets all nine views outright. Callers can
 * therefore jump from any state to any other, in any order, without leftover styling.
 */
package com.netease.buff.directPayment.view

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import util.ViewUtils
import com.netease.buff.R
import com.netease.buff.databinding.PaymentStateProgressBinding

/**
 * Needs the two-argument constructor so it can be inflated from XML.
 */
class PaymentStateProgressView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {

    /**
     * Holds the views from the inflated layout; only the show methods below change them.
     */
    private val binding: PaymentStateProgressBinding

    init {
        // Inflates into this view as parent, then makes it span the full width and wrap its
        // content height.
        this.binding = PaymentStateProgressBinding.inflate(ViewUtils.getLayoutInflater(this), this)
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * Step one current: only its label is active, the other two icons are pending, and all lines
     * are inactive.
     */
    fun showStateOne() {
        binding.step1Icon.setImageResource(R.drawable.payment_state_step1_current)
        binding.step2Icon.setImageResource(R.drawable.payment_state_step2_pending)
        binding.step3Icon.setImageResource(R.drawable.payment_state_step3_pending)
        binding.line1.setBackgroundResource(R.color.payment_state_line_inactive)
        binding.line2.setBackgroundResource(R.color.payment_state_line_inactive)
        binding.line3.setBackgroundResource(R.color.payment_state_line_inactive)
        binding.step1Text.setTextColor(ViewUtils.getColorCompat(resources, R.color.payment_state_active))
        binding.step2Text.setTextColor(ViewUtils.getColorCompat(resources, R.color.payment_state_text_inactive))
        binding.step3Text.setTextColor(ViewUtils.getColorCompat(resources, R.color.payment_state_text_inactive))
    }

    /**
     * Step one done, step two current: line1 and line2 become active and only step three stays
     * pending.
     */
    fun showStateTwo() {
        binding.step1Icon.setImageResource(R.drawable.payment_state_step_done)
        binding.step2Icon.setImageResource(R.drawable.payment_state_step2_current)
        binding.step3Icon.setImageResource(R.drawable.payment_state_step3_pending)
        binding.line1.setBackgroundResource(R.color.payment_state_active)
        binding.line2.setBackgroundResource(R.color.payment_state_active)
        binding.line3.setBackgroundResource(R.color.payment_state_line_inactive)
        binding.step1Text.setTextColor(ViewUtils.getColorCompat(resources, R.color.payment_state_active))
        binding.step2Text.setTextColor(ViewUtils.getColorCompat(resources, R.color.payment_state_active))
        binding.step3Text.setTextColor(ViewUtils.getColorCompat(resources, R.color.payment_state_text_inactive))
    }

    /**
     * All three steps done, with every icon, line and label in the active style.
     */
    fun showStateThree() {
        binding.step1Icon.setImageResource(R.drawable.payment_state_step_done)
        binding.step2Icon.setImageResource(R.drawable.payment_state_step_done)
        binding.step3Icon.setImageResource(R.drawable.payment_state_step_done)
        binding.line1.setBackgroundResource(R.color.payment_state_active)
        binding.line2.setBackgroundResource(R.color.payment_state_active)
        binding.line3.setBackgroundResource(R.color.payment_state_active)
        binding.step1Text.setTextColor(ViewUtils.getColorCompat(resources, R.color.payment_state_active))
        binding.step2Text.setTextColor(ViewUtils.getColorCompat(resources, R.color.payment_state_active))
        binding.step3Text.setTextColor(ViewUtils.getColorCompat(resources, R.color.payment_state_active))
    }
}
