package delegates

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A view-related value of an owner [O] (a fragment, a view holder) computed by [initializer] on
 * first use, then kept while its view lives, as [viewLazy] is.
 */
class ViewProperties<O, T>(initializer: () -> T) : ReadOnlyProperty<O, T> {

    private val value = viewLazy(initializer = initializer)

    override fun getValue(thisRef: O, property: KProperty<*>): T = value.getValue(thisRef, property)

    companion object {

        /** A value of [owner] computed on first use, then kept. */
        fun <T> fragmentLazy(owner: Any? = null, initializer: () -> T): Lazy<T> = delegates.fragmentLazy(owner, initializer)

        /** A view-related value of [owner] computed on first use, then kept while its view lives. */
        fun <T> bindToView(owner: Any? = null, initializer: () -> T): ReadOnlyProperty<Any?, T> = delegates.viewLazy(owner, initializer)
    }
}
