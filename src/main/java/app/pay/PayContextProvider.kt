/*
 * Wraps a Context as a PayPageContract whose release does nothing.
 */
package app.pay

import android.content.Context
import pay.internal.PayPageContract

class PayContextProvider(override val context: Context) : PayPageContract {
    override fun release() { }


}
