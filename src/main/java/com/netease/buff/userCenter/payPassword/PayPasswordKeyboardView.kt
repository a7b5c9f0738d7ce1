/*
 * Shows a 12-key numeric keypad as a three-column grid and keeps the typed digits in a private
 * buffer. setKeyboardContract must run first, because it builds the button list (optionally with
 * shuffled digits) and installs the layout manager and adapter. Each key's view holder sends
 * clicks to onKeyClicked, which edits the buffer within the contract's length limit and reports
 * the whole string back through onInputChanged.
 */
package com.netease.buff.userCenter.payPassword

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.BaseListAdapter
import android.text.Spanned
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import res.DrawableRes
import res.LayoutRes

@Suppress("NOTHING_TO_INLINE")
class PayPasswordKeyboardView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0
) : RecyclerView(context, attributeSet, defStyle) {

    /**
     * Holds the digits typed so far; setKeyboardContract does not reset it, so only clearInput and
     * deletes shorten it.
     */
    private val currentInput = StringBuilder()

    /**
     * Stays null until setKeyboardContract runs; isRandomized is read only when the buttons are
     * built, while maxLength is read on every number press.
     */
    private var keyboardContract: KeyboardContract? = null

    enum class ButtonType {
        NUMBER,
        DELETE,
        NONE,
    }

    private data class ButtonItem(val number: Int? = null, val type: ButtonType)

    private inner class KeyViewHolder(val textView: TextView) : BaseListAdapter.ViewHolder<ButtonItem>(textView) {

        /**
         * Built once per holder, on its first DELETE bind; the bounds are set to the intrinsic
         * size because the span draws the drawable within its bounds.
         */
        private val deleteIcon by lazy {
            val drawable = ResourcesCompat.getDrawable(textView.resources, DrawableRes.keyboardDeleteIcon, null)!!
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE)
        }

        /**
         * Holders are reused across key types, so every branch resets the background, text and
         * enabled state, and each bind replaces the click listener so that it targets the current
         * item.
         */
        override fun bind(position: Int, data: ButtonItem) {
            textView.setOnClickListener {
                onKeyClicked(data)
            }

            when (data.type) {
                ButtonType.NUMBER -> {
                    with(textView) {
                        setBackgroundResource(DrawableRes.keyboardNumberBackground)
                        text = data.number.toString()
                        isEnabled = true
                    }
                }
                ButtonType.DELETE -> {
                    with(textView) {
                        setBackgroundResource(DrawableRes.keyboardDeleteBackground)
                        // On screen the delete icon span covers the first space, and the second
                        // space is plain text after it.
                        text = SpannableStringBuilder().apply {
                            append(" ", deleteIcon, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            append(" ")
                        }

                        isEnabled = true
                    }
                }
                ButtonType.NONE -> {
                    with(textView) {
                        background = null
                        text = ""
                        isEnabled = false
                    }
                }
            }
        }

    }

    interface KeyboardContract {

        /**
         * When the implementer does not override this, the keys keep a fixed order.
         */
        val isRandomized: Boolean
            get() = false

        val maxLength: Int

        fun onInputChanged(input: String)

    }

    private fun buildButtons(): List<ButtonItem> {
        val ret = mutableListOf<ButtonItem>()

        // Example: without shuffling, 1 to 9 fill three rows, then come a blank key, 0 and delete;
        // when shuffled, the tenth digit of the shuffle lands in the bottom middle.
        val initBySource = if (keyboardContract?.isRandomized == true) {
            digits.shuffled()
        } else {
            digits
        }

        for (i in initBySource.indices) {
            if (i < 9) {
                ret += ButtonItem(number = initBySource[i], type = ButtonType.NUMBER)
            } else {
                ret += ButtonItem(number = null, type = ButtonType.NONE)
                ret += ButtonItem(number = initBySource[i], type = ButtonType.NUMBER)
                ret += ButtonItem(number = null, type = ButtonType.DELETE)
                break
            }
        }

        return ret
    }

    fun setKeyboardContract(keyboardContract: KeyboardContract) {
        this.keyboardContract = keyboardContract

        layoutManager = GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
        // It's fixed at 12.
        val buttons = buildButtons()

        adapter = object: BaseListAdapter<ButtonItem>(buttons) {

            override fun createViewHolder(view: View): BaseListAdapter.ViewHolder<ButtonItem> = KeyViewHolder(view as TextView)

            override fun getItemLayout(position: Int) = LayoutRes.keyboardKey
        }
    }

    fun clearInput() {
        currentInput.clear()
        dispatchInput()
    }

    private inline fun dispatchInput() {
        keyboardContract?.onInputChanged(currentInput.toString())
    }

    private fun onKeyClicked(button: ButtonItem) {
        when (button.type) {
            ButtonType.NUMBER -> {
                // With no contract set, the limit falls back to six digits; when the buffer is
                // full the press is ignored and nothing is dispatched.
                if (currentInput.length >= (keyboardContract?.maxLength ?: 6)) return

                currentInput.append(button.number)
            }
            ButtonType.DELETE -> {
                // Deleting from an empty buffer returns early, so no change is reported.
                if (currentInput.isEmpty()) return

                currentInput.deleteCharAt(currentInput.length - 1)
            }
            ButtonType.NONE -> {
                // The empty key leaves the input unchanged
            }
        }
        dispatchInput()
    }

    companion object {
        private val digits = listOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 0)
    }

}
