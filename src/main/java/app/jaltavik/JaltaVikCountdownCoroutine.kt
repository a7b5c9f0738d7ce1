/*
 * Counts down on the dialog from the given number of seconds, then shows the mismatch and confirm
 * buttons and hides the countdown text.
 */
package app.jaltavik

import android.content.res.Resources
import com.netease.buff.databinding.SteamInfoConfirmBinding
import resources.ResourceIds
import extensions.hide
import extensions.show
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import ui.dialog.DelayHelper

/**
 * Runs a countdown coroutine that updates the UI every second.
 */
internal suspend fun runJaltaVikCountdown(
    binding: SteamInfoConfirmBinding,
    resources: Resources,
    onTick: kotlin.jvm.functions.Function1<kotlin.Long, kotlin.Unit>?,
    scope: CoroutineScope,
    from: Long
) {
    // With from = 3, the text shows 3, 2, then 1, one second apart; with from at 0 or below, the
    // loop is skipped and the buttons show at once.
    for (countDown in from downTo 1) {
        binding.countDown.setText(resources.getString(ResourceIds.countDownSeconds, countDown))
        DelayHelper.delay(1000L)
        onTick?.invoke(countDown)
        // A cancelled scope returns here without showing the buttons.
        if (!scope.isActive) {
            return
        }
    }
    binding.mismatch.show()
    binding.confirm.show()
    binding.countDown.hide()
}
