/*
 * Closes the state's info popup, if one is set; PopulateInfoAction launches this for the
 * delivery-accept page.
 */
package pay.internal

import app.pay.P2PTradeState
import com.netease.ps.sparrow.activity.ActivityLaunchable

internal class ClearPopupInfoCoroutine(private val state: P2PTradeState) {
    suspend operator fun invoke(activity: ActivityLaunchable) {
        state.infoPopup?.close()
    }
}
