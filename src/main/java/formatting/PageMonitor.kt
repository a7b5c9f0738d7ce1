package formatting

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import tracking.FragmentTracker

/**
 * Logs a page view each time a registered page comes to the front.
 */
object PageMonitor {

    fun register(fragment: Fragment) {
        fragment.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                FragmentTracker.track(fragment)
            }
        })
    }
}
