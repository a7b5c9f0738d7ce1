/*
 * Each call returns a new, empty HashMap that pairs animated vector drawables with their animation
 * callbacks.
 */
package app.floating

import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Animatable2

object CallbackMapFactory : () -> HashMap<AnimatedVectorDrawable, Animatable2.AnimationCallback> {
        override fun invoke(): HashMap<AnimatedVectorDrawable, Animatable2.AnimationCallback> = HashMap()

}
