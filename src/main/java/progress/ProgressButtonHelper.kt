package progress

import com.netease.ps.sly.candy.view.ProgressButton

/**
 * Ends a [ProgressButton]'s progress: [stop] after a failure, [reset] back to its idle state.
 */
object ProgressButtonHelper {

    fun stop(button: ProgressButton) = button.failure()

    fun reset(button: ProgressButton) = button.reset()
}
