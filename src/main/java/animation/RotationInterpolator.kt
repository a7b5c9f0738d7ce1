package animation

import android.view.animation.Interpolator
import android.view.animation.OvershootInterpolator

/**
 * The easing of a view that spins and grows into place: it runs a little past its end and settles
 * back, as [OvershootInterpolator] does.
 */
class RotationInterpolator : Interpolator by OvershootInterpolator()
