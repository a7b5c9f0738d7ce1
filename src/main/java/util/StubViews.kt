package util

import android.animation.ObjectAnimator
import android.view.View
import androidx.viewbinding.ViewBinding
import extensions.showRoot
import extensions.showTooltip as showTooltipBubble

/** Hides the included layout this binding stands for. */
fun ViewBinding.hideStub() = hideRoot()

/** Shows the included layout this binding stands for. */
fun ViewBinding.showStub() = showRoot()

/** Draws the eye to this view: it blinks (fades out and back) three times, [durationMillis] a blink. */
fun View.flashHighlight(durationMillis: Long) {
    ObjectAnimator.ofFloat(this, View.ALPHA, 1F, 0.2F, 1F).apply {
        duration = durationMillis
        repeatCount = 2
    }.start()
}

/** Shows [text] in a bubble next to this view (see [extensions.showTooltip]). */
fun View.showTooltip(text: CharSequence) {
    showTooltipBubble(text)
}
