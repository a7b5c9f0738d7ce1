package lifecycle

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner

/**
 * Gives the lifecycle that work started from a page is tied to: the page's view while it has one,
 * else the page itself.
 */
class PageLifecycles private constructor() {

    fun of(fragment: Fragment): LifecycleOwner =
        if (fragment.view != null) fragment.viewLifecycleOwner else fragment

    companion object {
        private val instance = PageLifecycles()

        fun get(): PageLifecycles = instance
    }
}
