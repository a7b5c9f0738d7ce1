/*
 * A callable that shows the count view only for counts from 1 to 9, so 0 or 10 gives false, and
 * does nothing when countView is null.
 */
package app.floating

import utils.visibleIf

class VisibilityUpdater(private val floatingView: FloatingView, private val count: Int) : () -> Unit {
        override fun invoke() {
            val textView = floatingView.countView
            if (textView != null) {
                textView.visibleIf(count in 1..9)
            }
        }

    }
