package checkout

import android.content.Context

/** The page a split payment runs on, as the pay flow closes it. */
interface PayCloseListener {
    fun getContext(): Context

    /** The flow is done with the page: it closes, telling its caller the payment went on. */
    fun close()
}
