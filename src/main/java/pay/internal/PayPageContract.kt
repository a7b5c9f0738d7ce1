package pay.internal

import android.content.Context

/**
 * What a pay flow needs from the page it was started on: a context for its dialogs and screens,
 * and the page's reactions when the payment went through or the flow is done with the page.
 * Every reaction does nothing unless the page overrides it.
 */
interface PayPageContract {
    val context: Context

    /** The payment went through. */
    fun onPaySuccess() {}

    /** The flow is done with the page and the page closes. */
    fun finishActivity() {}

    /** The flow ended; the page lets go of what it kept for it. */
    fun release() {}

    /** Same as [finishActivity]. */
    fun close() = finishActivity()

    /** Same as [finishActivity]. */
    fun finish() = finishActivity()
}
