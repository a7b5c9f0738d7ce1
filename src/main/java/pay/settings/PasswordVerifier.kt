package pay.settings

import com.netease.buff.core.BuffActivity
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.OkResult
import com.netease.ps.sly.candy.view.ProgressButton
import pay.settings.request.PasswordVerifyInfo
import pay.settings.request.PayPasswordVerifyAuthCodeRequest

/**
 * What [PasswordVerifier.verify] reports back.
 */
interface PasswordVerifyCallback {
    /** @param errorCode the server's error code; null when no answer came */
    fun onError(errorCode: String?)

    fun onSuccess()
}

/**
 * Checks the SMS code together with the real name and the last six ID digits, the step that lets
 * the user set a new pay password.
 */
object PasswordVerifier {
    /**
     * The button shows the progress. A failure is toasted and reported with the server's code.
     */
    suspend fun verify(activity: BuffActivity, info: PasswordVerifyInfo, button: ProgressButton, callback: PasswordVerifyCallback) {
        button.loading()
        when (val result = PayPasswordVerifyAuthCodeRequest(info).execute()) {
            is OkResult -> {
                button.success()
                callback.onSuccess()
            }
            is MessageResult -> {
                button.failure()
                activity.toastShort(result.message)
                callback.onError(result.responseCode)
            }
        }
    }
}
