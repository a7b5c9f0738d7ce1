package app.endpoints

import app.http.ResponseListener
import com.android.volley.VolleyError
import j2.k_2

/**
 * The initial listener serves as both the success and the error listener. A null listener makes
 * that callback a no-op.
 */
class SwitchableResponseListener<T>(initialListener: ResponseListener<T>?) : ResponseListener<T>() {
    var successListener: k_2.b_2<T>? = initialListener
    var errorListener: k_2.a_2? = initialListener

    override fun a(response: T) {
        successListener?.a(response)
    }

    override fun b(error: VolleyError?) {
        errorListener?.b(error)
    }

    /**
     * Both are replaced together, so any later response or error goes to the new pair.
     */
    fun updateListeners(responseListener: k_2.b_2<T>, errorListener: k_2.a_2) {
        this.successListener = responseListener
        this.errorListener = errorListener
    }
}
