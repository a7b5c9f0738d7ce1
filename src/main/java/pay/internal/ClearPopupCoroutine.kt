/*
 * Closes the state's info popup, if one is set; ConfirmDismissAction launches this before
 * dismissing the dialog.
 */
package pay.internal

import app.pay.P2PTradeState
import com.netease.ps.sparrow.activity.ActivityLaunchable

internal class ClearPopupCoroutine(private val state: P2PTradeState) {
    suspend operator fun invoke(activity: ActivityLaunchable) {
        state.infoPopup?.close()
    }
}
