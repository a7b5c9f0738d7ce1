package keyboard

import android.app.Activity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import ui.dialog.KeyboardHeightHelper

/**
 * Tells [listener] when the soft keyboard of [activity] shows or hides, until [lifecycle] ends.
 * With [refreshRequestPadding] the content is also resized to fit above the keyboard.
 */
class KeyboardHeightObserver(
    activity: Activity,
    refreshRequestPadding: Boolean,
    listener: Listener,
    lifecycle: Lifecycle
) {
    /** Receives the keyboard changes. */
    interface Listener {
        fun onKeyboardHeightChanged(effective: Boolean, keyboardHeight: Int)
    }

    private val helper = KeyboardHeightHelper(activity, refreshRequestPadding, object : KeyboardHeightHelper.KeyboardListener {
        override fun onKeyboardChanged(isActive: Boolean, keyboardHeight: Int) {
            listener.onKeyboardHeightChanged(isActive, keyboardHeight)
        }
    })

    init {
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                helper.stop()
            }
        })
    }
}
