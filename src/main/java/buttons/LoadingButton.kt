package buttons

import com.netease.ps.sly.candy.view.ProgressButton

/** Shows outcomes on a [ProgressButton]. */
object LoadingButton {

    /** Shows that the action of [button] failed. */
    fun failure(button: ProgressButton) = button.failure()

    /** Puts [button] back to its normal state. */
    fun reset(button: ProgressButton) = button.reset()
}
