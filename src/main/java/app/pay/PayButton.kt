package app.pay

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.jaltavik.JaltaVikHelper
import com.netease.buff.core.BuffActivity
import com.netease.ps.sly.candy.view.ProgressButton

/**
 * The button a trade-center action shows its progress on; once [activity] is finishing the
 * button is left alone.
 */
class PayButton(private val button: ProgressButton, private val activity: BuffActivity) {

    /** The action runs. */
    fun loading() {
        if (!activity.isFinishing) button.loading()
    }

    /** The action succeeded. */
    fun succeeded() {
        if (!activity.isFinishing) button.success()
    }

    /** The action failed. */
    fun failed() {
        if (!activity.isFinishing) button.failure()
    }
}

/** This button as the progress button of an action started from [activity]. */
fun ProgressButton.pay(activity: BuffActivity): PayButton = PayButton(this, activity)

/** Ties this guide to [activity]: it is closed when the activity is destroyed. Returns the guide. */
fun JaltaVikHelper.bindTarget(activity: BuffActivity): JaltaVikHelper {
    val guide = this
    activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            owner.lifecycle.removeObserver(this)
            guide.dismiss()
        }
    })
    return guide
}
