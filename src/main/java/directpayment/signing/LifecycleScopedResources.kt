/*
 * Ties view bindings and coroutine jobs to a lifecycle owner and reports that owner's lifecycle as
 * its own. cancelJobs cancels every job and empties the list; clearAll drops the bindings without
 * unbinding them, while hideAll and cancelAll unbind the bindings but keep them in the list.
 */
package directpayment.signing

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.util.unbind
import androidx.viewbinding.ViewBinding
import kotlinx.coroutines.Job

abstract class LifecycleScopedResources(val owner: LifecycleOwner) : androidx.lifecycle.LifecycleOwner {
    val disposables: MutableList<ViewBinding> by lazy {
        mutableListOf<ViewBinding>()
    }

    val jobs: MutableList<Job> by lazy {
        mutableListOf<Job>()
    }

    fun cancelJobs() {
        with(jobs) {
            // Removing through the iterator empties the list during the loop without a
            // concurrent-modification error.
            val iter = iterator()
            while (iter.hasNext()) {
                iter.next().cancel()
                iter.remove()
            }
        }
    }

    fun clearAll() {
        disposables.clear()
        cancelJobs()
    }

    /** Takes every binding off the screen, so the caller shows just the one it wants. */
    fun hideAll() {
        disposables.forEach { it.unbind() }
    }

    fun cancelAll() {
        cancelJobs()

        disposables.forEach { it.unbind() }
    }

    override val lifecycle: Lifecycle
        get() = owner.lifecycle
}
