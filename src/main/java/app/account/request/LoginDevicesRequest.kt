package app.account.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.settings_account.network.response.LoginDevicesResponse
import http.NameValuePair

/**
 * Paging values pass through listOf before becoming the parameter array; page and pageSize are not
 * range-checked here.
 */
class LoginDevicesRequest(page: Int, pageSize: Int) :
        ApiRequest<LoginDevicesResponse>(Method.GET, ApiEndpoints.loginDevice(), listOf(
                *arrayOf(
                        NameValuePair("page_num", page),
                        NameValuePair("page_size", pageSize)
                )
        ).toTypedArray())
