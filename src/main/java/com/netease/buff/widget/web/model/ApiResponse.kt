package com.netease.buff.widget.web.model

import org.json.JSONObject

/**
 * The answer of the JS bridge to a web page's api call: [code] is "OK" for a call that was done,
 * else names what went wrong; [status] is its readable form. [toString] gives the JSON handed back
 * to the page.
 */
data class ApiResponse(val code: String, val status: String) {

    override fun toString(): String = JSONObject().put("code", code).put("msg", status).toString()

    companion object {
        /** The call was done. */
        fun ok(): ApiResponse = ApiResponse("OK", "OK")

        /** The same as [ok]. */
        fun success(): ApiResponse = ok()

        /** The call was understood but could not be done. */
        fun failure(): ApiResponse = ApiResponse("Failure", "Failure")

        /** No api of the name asked for. */
        fun noSuchApi(): ApiResponse = ApiResponse("Not Found", "Not Found")

        /** The parameters of the call could not be read. */
        fun badParams(): ApiResponse = ApiResponse("Bad Params", "Bad Params")

        /** The page may not call this api. */
        fun notAllowed(): ApiResponse = ApiResponse("Not Allowed", "Not Allowed")

        /** The call needs a screen and the page has none. */
        fun noActivity(): ApiResponse = ApiResponse("No Activity", "No Activity")
    }
}
