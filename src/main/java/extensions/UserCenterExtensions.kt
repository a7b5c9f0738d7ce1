package extensions

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.widget.ImageView
import androidx.fragment.app.Fragment
import kotlinx.coroutines.delay

/** Draws the image in shades of grey (as for a lapsed membership). */
fun ImageView.applyGrayscale() {
    colorFilter = ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0f) })
}

/** Draws the image in its own colours again, undoing [applyGrayscale]. */
fun ImageView.removeGrayscale() {
    clearColorFilter()
}

/**
 * Suspends until the fragment is resumed and visible to the user (not hidden); true then, false
 * once the fragment is no longer added to its activity.
 */
suspend fun Fragment.waitUntilShown(): Boolean {
    while (isAdded) {
        if (isResumed && isVisible) return true
        delay(100)
    }
    return false
}
