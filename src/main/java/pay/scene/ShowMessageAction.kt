/*
 * Callback that shows the message of a pay password verification result as a toast and then calls
 * onFinished. The result must be a MessageResult for the cast to succeed.
 */
package pay.scene

import android.content.Context
import util.showToast
import com.netease.buff.core.network.MessageResult
import com.netease.buff.core.network.ValidatedResult
import com.netease.buff.userCenter.network.response.PayPasswordVerifyResponse
import com.netease.ps.sparrow.activity.ActivityLaunchable

internal class ShowMessageAction(private val result: ValidatedResult<PayPasswordVerifyResponse>) :
    (Context, ActivityLaunchable, () -> Unit) -> Unit {

    override fun invoke(context: Context, activity: ActivityLaunchable, onFinished: () -> Unit) =
        this.showMessage(context, activity, onFinished)

    fun showMessage(context: Context, activity: ActivityLaunchable, onFinished: () -> Unit) {
        context.showToast((result as MessageResult).message)
        // onFinished runs as soon as the toast is requested, without waiting for the toast to
        // disappear.
        onFinished()
    }
}
