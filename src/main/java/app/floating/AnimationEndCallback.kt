package app.floating

import coroutine.DispatcherHolder
import coroutine.launchCoroutine

import android.graphics.drawable.Animatable2
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Looper

/**
 * With a null action, the end callback does nothing beyond the superclass call.
 */
class AnimationEndCallback(private val action: (() -> Unit)?) : Animatable2.AnimationCallback() {
        override fun onAnimationEnd(drawable: Drawable?) {
            super.onAnimationEnd(drawable)
            // Off the main thread on nubia devices below API 29, the action is run in a coroutine instead.
            if (Looper.getMainLooper() == Looper.myLooper() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || !"nubia".equals(Build.MANUFACTURER, true)) {
                this.action?.invoke()
            } else {
                DispatcherHolder.launchCoroutine { action?.invoke() }
            }
        }
}
