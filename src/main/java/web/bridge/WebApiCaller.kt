/*
 * Single entry point for invoking a named web API with parameters.
 */
package web.bridge

import com.netease.buff.widget.web.model.ApiResponse

interface WebApiCaller {

    fun call(api: String, checkOnly: Boolean, params: String?): ApiResponse
}
