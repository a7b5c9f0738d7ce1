package router

import app.account.request.ProductWebUrlRequest
import app.account.request.ProductWebUrlV3Request
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import com.netease.buff.entry.WebActivity
import com.netease.buff.settings_account.devices.LoginDevicesActivity
import com.netease.buff.settings_account.network.response.WebUrlResponse
import com.netease.ps.sparrow.activity.ActivityLaunchable
import extensions.launchOnUI

/**
 * The account's own pages: the web pages of the account service (user centre, mobile binding),
 * whose address is asked for first, and the list of login devices.
 */
object AccountRouter {

    /** Which page of the account service a security verification opens. */
    enum class Mode {
        /** The user centre, where the password is changed. */
        PASSWORD,

        /** The binding of the account's mobile number. */
        BUFF_MOBILE,
    }

    /** Opens the account service's user centre with the account's details. */
    fun startAccountInfo(activity: BuffActivity) =
        openWebPage(activity, ProductWebUrlV3Request(), activity.getString(R.string.account_user_center))

    /** Opens the account service's page for [mode], after the user verifies themselves there. */
    fun startSecurityVerification(activity: BuffActivity, mode: Mode = Mode.PASSWORD) = when (mode) {
        Mode.PASSWORD -> openWebPage(activity, ProductWebUrlV3Request(), activity.getString(R.string.account_user_center))
        Mode.BUFF_MOBILE -> openWebPage(activity, ProductWebUrlRequest(), activity.getString(R.string.account_mobile_binding))
    }

    /** Opens the list of the devices the account logged in on. */
    fun startDevicesManagement(launchable: ActivityLaunchable) =
        launchable.startLaunchableActivity(LoginDevicesActivity.createIntent(launchable.launchableContext), null)

    /** Asks for the page's address with [request] and opens it; a failure shows the server's message. */
    fun openWebPage(activity: BuffActivity, request: ApiRequest<WebUrlResponse>, title: String) = activity.launchOnUI {
        when (val result = request.execute()) {
            is MessageResult -> activity.toastLong(result.message)
            is OkResult -> WebActivity.launch(activity, url = result.data.data.url, title = title)
        }
    }
}
