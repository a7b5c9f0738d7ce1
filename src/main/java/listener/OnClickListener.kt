package listener

import android.view.View

/**
 * A [View.OnClickListener] whose subclasses handle the click in [onViewClick], with a non-null view.
 */
abstract class OnClickListener : View.OnClickListener {

    final override fun onClick(v: View) {
        onViewClick(v)
    }

    abstract fun onViewClick(v: View)
}
