/*
 * Forwards Volley success and error callbacks to two replaceable targets. Both targets start as
 * the constructor's listener, updateListeners retargets a request already sent, and a null target
 * silently drops that callback.
 */
package app.endpoints

import com.android.volley.Response
import com.android.volley.VolleyError
import net.ResponseListener

class SwitchableResponseListener<T>(initialListener: ResponseListener<T>?) : ResponseListener<T>() {
    var successListener: Response.Listener<T>? = initialListener
    var errorListener: Response.ErrorListener? = initialListener

    override fun onResponse(response: T?) {
        successListener?.onResponse(response)
    }

    override fun onErrorResponse(volleyError: VolleyError) {
        errorListener?.onErrorResponse(volleyError)
    }

    fun updateListeners(responseListener: Response.Listener<T>, errorListener: Response.ErrorListener) {
        this.successListener = responseListener
        this.errorListener = errorListener
    }
}
