package viewbinding

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A value that belongs to the fragment's view: made by [init] on first use while the view exists,
 * and dropped when the view is destroyed, so the next view gets a new one.
 */
fun <T : Any> Fragment.viewLifecycleLazy(init: () -> T): ReadOnlyProperty<Fragment, T> =
    object : ReadOnlyProperty<Fragment, T>, DefaultLifecycleObserver {
        private var value: T? = null

        override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
            value?.let { return it }
            val created = init()
            value = created
            thisRef.viewLifecycleOwner.lifecycle.addObserver(this)
            return created
        }

        override fun onDestroy(owner: LifecycleOwner) {
            owner.lifecycle.removeObserver(this)
            value = null
        }
    }
