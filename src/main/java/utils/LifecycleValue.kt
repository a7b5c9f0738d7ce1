package utils

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A value made by [factory] for the fragment's current view and dropped when that view is
 * destroyed; null while the fragment has no view.
 */
fun <T : Any> Fragment.lifecycleValue(factory: () -> T): ReadOnlyProperty<Fragment, T?> = object : ReadOnlyProperty<Fragment, T?> {
    private var value: T? = null

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T? {
        val owner = thisRef.viewLifecycleOwnerLiveData.value ?: return null
        if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) return factory()
        return value ?: factory().also { made ->
            value = made
            owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    value = null
                }
            })
        }
    }
}
