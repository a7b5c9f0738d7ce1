/*
 * Dismisses the state's popup, if one is set, when launched on the host.
 */
package pay.internal

import app.pay.P2PTradeState
import com.netease.ps.sparrow.activity.ActivityLaunchable

internal class DismissPopupCoroutine(private val state: P2PTradeState) {
    suspend operator fun invoke(activity: ActivityLaunchable) {
        state.popup?.dismiss()
    }
}
