/*
 * Clears the bound input field when invoked as a click callback, and requests focus for the field
 * only if it held non-blank text.
 */
package com.netease.buff.market.filters.ui.singleInput

import com.netease.buff.databinding.SingleInputBinding

class ClearInputAction (private val binding: SingleInputBinding) : () -> Unit {
    fun clearInput() {
        val oldValue = binding.input.text.toString()
        binding.input.setText(null)
        if (!oldValue.isBlank()) {
            binding.input.requestFocus()
        }
    }

    override fun invoke() {
        clearInput()
    }
}
