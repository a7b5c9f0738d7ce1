package delegates

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/*
 * Property delegates for values that a fragment (or view holder) computes once, on first use, and
 * keeps for its lifetime (the view-related ones, while their view lives). They are read from the
 * main thread only, so no locking is done.
 */

/** A value of [owner] computed on first use, then kept. */
fun <T> fragmentLazy(owner: Any? = null, initializer: () -> T): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE, initializer)

/** A value of [owner] computed on first use, then kept. */
fun <T> fragmentProperty(owner: Any? = null, initializer: () -> T): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE, initializer)

/** A value of [owner] computed on first use, then kept. */
fun <T> fragmentScoped(owner: Any? = null, initializer: () -> T): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE, initializer)

/** A view-related value of [owner] computed on first use, then kept while its view lives. */
fun <T> viewLazy(owner: Any? = null, initializer: () -> T): ReadOnlyProperty<Any?, T> = ViewValue(initializer)

/** A value of [owner], possibly null, computed on first use, then kept. */
fun <T> fragmentLazyNullable(owner: Any? = null, initializer: () -> T?): Lazy<T?> =
    lazy(LazyThreadSafetyMode.NONE, initializer)

/** A view-related value of [owner] computed on first use, then kept while its view lives. */
fun <T> viewProperty(owner: Any? = null, initializer: () -> T): ReadOnlyProperty<Any?, T> = ViewValue(initializer)

/** View-related values of [owner] computed on first use, then kept while their view lives. */
fun <T> viewProperties(owner: Any? = null, initializer: () -> T): ReadOnlyProperty<Any?, T> = ViewValue(initializer)

/** A value of [owner] computed on first use, then kept. */
fun <T> fragmentValue(owner: Any? = null, initializer: () -> T): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE, initializer)

/** A binding created on first use, then kept while its view lives. */
fun <T> viewBinding(owner: Any? = null, initializer: () -> T): ReadOnlyProperty<Any?, T> = ViewValue(initializer)

/** A view found or bound on first use, then kept while its view lives. */
fun <T> bindView(owner: Any? = null, initializer: () -> T): ReadOnlyProperty<Any?, T> = ViewValue(initializer)

/**
 * A value that a fragment made with one of its views: dropped once that view is destroyed, so that
 * the next view gets its own on first use. Made without a view, or held by no fragment, it is kept.
 */
private class ViewValue<T>(private val initializer: () -> T) : ReadOnlyProperty<Any?, T> {
    private var made = false
    private var value: T? = null
    private var view: LifecycleOwner? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val current = (thisRef as? Fragment)?.let { runCatching { it.viewLifecycleOwner }.getOrNull() }
        if (!made || view != null && current != null && current !== view) {
            value = initializer()
            view = current
            made = true
        }
        @Suppress("UNCHECKED_CAST")
        return value as T
    }
}
