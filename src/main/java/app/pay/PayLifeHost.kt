package app.pay

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.netease.buff.core.BuffActivity
import com.netease.ps.sparrow.activity.ActivityLaunchable
import kotlinx.coroutines.launch

/**
 * The screen a pay flow was started from, as the flow sees it: steps that touch the screen run
 * through [launchWithLaunchable] and are dropped once the screen is destroyed.
 */
class PayLifeHost private constructor(private val activity: BuffActivity) {

    /** The screen's lifecycle owner, or null once the screen is destroyed. */
    val lifecycleOwner: LifecycleOwner?
        get() = activity.takeIf { isActive }

    /** True while the screen is neither finishing nor destroyed. */
    val isActive: Boolean
        get() = !activity.isFinishing && activity.lifecycle.currentState != Lifecycle.State.DESTROYED

    /** Runs [block] on the screen's main scope, with the screen as launchable; nothing when gone. */
    fun launchWithLaunchable(block: suspend (ActivityLaunchable) -> Unit) {
        if (!isActive) return
        activity.launch { block(activity) }
    }

    fun toast(message: CharSequence, long: Boolean) {
        if (long) activity.toastLong(message) else activity.toastShort(message)
    }

    companion object {
        fun from(activity: BuffActivity): PayLifeHost = PayLifeHost(activity)
    }
}
