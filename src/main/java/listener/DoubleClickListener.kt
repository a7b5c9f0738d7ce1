package listener

import android.view.View

/**
 * A click listener with a second callback, [onDoubleClick], for a click that follows another one
 * quickly.
 */
abstract class DoubleClickListener : View.OnClickListener {

    abstract fun onDoubleClick()
}
