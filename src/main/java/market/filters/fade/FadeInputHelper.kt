/*
 * Watches a fade text field, parses each edit through FadeRange into an Int and checks it against
 * bounds supplied by a subclass. Errors appear on the wrapped TextInputLayout. A below-minimum
 * error is delayed by a second when no error is showing, and an above-maximum error is shown at
 * once. Only input that passes the bounds and isRangeValid reaches applyValue, followed by
 * clearing the error and onRangeValid. Unparseable input applies null.
 */
package market.filters.fade

import android.text.Editable
import android.text.TextWatcher
import com.netease.buff.R
import extensions.formatString
import extensions.findBuffActivity as toBuffActivity
import com.google.android.material.textfield.TextInputLayout
import com.netease.buff.market.search.model.FadeRange
import kotlinx.coroutines.Job

abstract class FadeInputHelper(private val fadeLayout: TextInputLayout) : TextWatcher {

    companion object {
        /**
         * Starting value of lastRange, so the first edit is processed even when it parses to null.
         */
        internal const val NO_FADE = -100
    }

    private var lastRange: Int? = NO_FADE

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        val text = s ?: return
        val range = FadeRange.parse(text.toString())?.toInt()

        // Edits that leave the parsed value unchanged stop here, so subclasses are not notified
        // twice for the same range.
        if (range == lastRange) {
            return
        }
        lastRange = range
        if(range == null) {
            applyValue(null)
            setError(null)
            onRangeValid()
            return
        }
        val min = minValue
        val max = maxValue

        if (min != null && range < min) {
            setError(fadeLayout.formatString(R.string.filter_fade_range_less_tip, FadeRange.format(min)), delay = true)
            return
        }
        if (max != null && range > max) {
            setError(fadeLayout.formatString(R.string.filter_fade_range_more_tip, FadeRange.format(max)))
            return
        }

        // A range rejected here is neither applied nor given an error, and any error already shown
        // stays in place.
        if (!isRangeValid()) {
            return
        }

        applyValue(range)
        setError(null)
        onRangeValid()
    }

    var coordinationPassed: Boolean? = null
        private set

    var hasError = false
        private set

    private var pendingErrorJob: Job? = null

    /**
     * 展示错误
     */
    private fun showErrorDelayed(errorMsg: String?, textInputLayout: TextInputLayout, needDelay: Boolean): Job? {
        // A delay is used only if no error is currently displayed; an existing error is replaced
        // immediately, and a null message clears it.
        errorMsg?.let {
            if (textInputLayout.error == null && needDelay) {
                // Throws if the layout's context does not resolve to a buff activity.
                val buffActivity = fadeLayout.context.toBuffActivity()!!
                return buffActivity.launchOnUIDelayed(1000L) {
                    textInputLayout.error = errorMsg
                }
            } else {
                textInputLayout.error = errorMsg
            }
        } ?: run {
            textInputLayout.error = null
        }
        return null
    }

    /**
     * 设置错误提示
     */
    fun setError(errorMsg: String?, delay: Boolean = false, fromCoordinationCheck: Boolean = false) {
        // Cancelling first stops an older delayed message from overwriting the newer error state.
        pendingErrorJob?.cancel()
        pendingErrorJob = showErrorDelayed(errorMsg, fadeLayout, delay)
        hasError = errorMsg != null
        // True only for a coordination check that produced an error message.
        coordinationPassed = fromCoordinationCheck && errorMsg != null
    }

    abstract fun isRangeValid(): Boolean
    abstract fun onRangeValid()
    abstract fun applyValue(range: Int?)
    abstract val minValue: Int?
    abstract val maxValue: Int?
}
