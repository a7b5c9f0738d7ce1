/*
 * Property delegate that builds its value once from the supplied state, the first time that state
 * is LISTING_REVIEWING, and then keeps returning it.
 */
package app.badge

import app.sell2.ListingPreviewState
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class LazyStateDelegate<S: Any, T: Any>(private val listingPreviewState: () -> S?, val initializer: (S) -> T) :
    ReadOnlyProperty<Any?, T?> {

    private var cachedValue: T? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        // A null state yields null. Any other state returns the cache, which stays null until the
        // reviewing state is seen.
        return listingPreviewState()?.let {
            if (it == ListingPreviewState.LISTING_REVIEWING && cachedValue == null) {
                cachedValue = initializer(it)
            }
            cachedValue
        }
    }
}
