package listener

import android.view.View

/**
 * A click listener made for a throttled button: [intervalMs] is the least time meant between two
 * handled clicks. Subclasses handle each click in onClick.
 */
abstract class ThrottledClickListener(val intervalMs: Long) : View.OnClickListener
