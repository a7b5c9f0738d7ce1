package pay

import com.netease.buff.core.BuffActivity

/**
 * The screen a pay flow runs on: it shows the flow's dialogs and opens its pages.
 */
class PayLauncher private constructor(val activity: BuffActivity) {

    companion object {
        /** The launcher running on [activity]. */
        fun of(activity: BuffActivity): PayLauncher = PayLauncher(activity)
    }
}
