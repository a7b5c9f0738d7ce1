/*
 * Provides a single numeric text field for a search filter, where subclasses decide which values
 * are in range and how an out-of-range value is pulled back. bindFilter stores the filter and
 * listener, hooks correction to keyboard hiding and focus loss, then setupView fills the title,
 * hint and current value before attaching the text watcher. Each edit either commits the value to
 * the filter and notifies the listener at once, or, if out of range, waits debounceDelay and then
 * shows an error unless the value has become valid.
 */
package com.netease.buff.market.filters.ui.singleInput

import com.netease.buff.databinding.SingleInputBinding
import app.inputfilter.RangeInputFilter
import extensions.hide
import util.layoutInflater
import extensions.setClickListener
import extensions.show
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import app.search.filter.FilterChoiceListener
import com.netease.buff.core.BuffActivity
import com.netease.buff.market.search.filter.SingleInputFilter
import ui.dialog.KeyboardHeightHelper

abstract class AbstractSingleNumberInputFilterView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : ConstraintLayout(context, attrs, defStyleAttr) {

  // view
  val binding: SingleInputBinding = SingleInputBinding.inflate(layoutInflater(), this)
  /**
   * Read fresh on every access, so each caller sees the field's text as it is at that moment.
   */
  private val mInputValue: String get() = binding.input.text.toString()
  /**
   * Assigned only in bindFilter; the watcher, validation and commit paths all read it, so none of
   * them may run before binding.
   */
  private lateinit var filterPageInfo: SingleInputFilter
  private var contract: FilterChoiceListener? = null

  // configurations
  // This is the debounced input validation duration in milliseconds.
  private val debounceDelay = 1000L

  // Debounced input validation task
  private val validateRunnable = Runnable { validateInput() }

  init {
    this.clipChildren = true
    this.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    binding.clear.setClickListener(onClick = ClearInputAction(binding))
  }

  private val textWatcher = object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
      // Cancelling the pending check first means only the last edit inside the delay window gets
      // validated, and any old error is cleared on every keystroke.
      removeCallbacks(validateRunnable)
      binding.inputLayout.error = null
      val filterValue = mInputValue

      if (!isValidInput(filterValue)) {
        // Out-of-range text is not committed here; after the delay validateInput shows the error,
        // or commits if the text is valid by then.
        postDelayed(validateRunnable, debounceDelay)
      } else {
        commitValue(filterValue)
      }
    }
  }

  protected open fun setupView(activity: BuffActivity, filterPageInfo: SingleInputFilter, contract: FilterChoiceListener) {
    val doubleFilter = RangeInputFilter(Regex(filterPageInfo.validationPattern))
    binding.input.filters = arrayOf<InputFilter>(doubleFilter)
    val categoryName = filterPageInfo.categoryWrapper.filterCategory.title

    if (categoryName.isBlank()) {
      binding.searchChoicesTitle.hide()
    } else {
      binding.searchChoicesTitle.show()
      binding.searchChoicesTitle.text = categoryName
    }
    binding.inputLayout.hint = filterPageInfo.getFilterChoice().name
    // The stored value is written before the watcher is added, so filling the field does not
    // commit or notify the listener.
    binding.input.setText(filterPageInfo.getValue())
    binding.input.addTextChangedListener(textWatcher)
  }

  protected abstract fun isValidInput(inputValue: String): Boolean

  protected abstract fun clampInput(inputValue: String): String?

  private fun commitValue(minValue: String) {
    filterPageInfo.setValue(minValue)
    contract?.onChoicesSelected(filterPageInfo, false)
  }

  private fun correctInputText() {
    val input = mInputValue
    // A null result means nothing needs correcting; otherwise setText fires the watcher, which
    // then commits the clamped value.
    clampInput(input)?.also {
      binding.input.setText(it)
    }
  }

  private fun validateInput() {
    val input = mInputValue
    if (!isValidInput(input)) {
      // The error text reuses the filter choice name, the same text used as the hint.
      binding.inputLayout.error = filterPageInfo.getFilterChoice().name
    } else {
      commitValue(input)
    }
  }

  private var keyboardObserver: KeyboardHeightHelper? = null
  private fun setInputCorrectListeners(activity: BuffActivity) {
    keyboardObserver = KeyboardHeightHelper.attach(activity, false, object : KeyboardHeightHelper.KeyboardListener {
      override fun onKeyboardChanged(isActive: Boolean, keyboardHeight: Int) {
        // Correction runs only while this view is shown, either when the keyboard closes or when
        // the field loses focus.
        if (isShown && !isActive) {
          correctInputText()
        }
      }
    })
    binding.input.setOnFocusChangeListener { view, hasFocus ->
      if (isShown && !hasFocus) {
        correctInputText()
      }
    }
  }

  fun bindFilter(activity: BuffActivity, filterPageInfo: SingleInputFilter, contract: FilterChoiceListener) {
    // filterPageInfo and contract must be set before setupView attaches the watcher that reads
    // them.
    this.filterPageInfo = filterPageInfo
    this.contract = contract
    setInputCorrectListeners(activity)
    setupView(activity, filterPageInfo, contract)
  }
}
