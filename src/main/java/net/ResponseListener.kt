package net

import com.android.volley.Response
import com.android.volley.VolleyError

/**
 * One object that takes both outcomes of a volley request: the parsed response or the error.
 */
abstract class ResponseListener<T> : Response.Listener<T>, Response.ErrorListener {

    abstract override fun onResponse(response: T?)

    abstract override fun onErrorResponse(volleyError: VolleyError)
}
