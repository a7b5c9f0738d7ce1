package app.badge

import app.sell2.ListingPreviewState
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class LazyStateDelegate<T: Any, B: Any>(private val listingPreviewState: () -> ListingPreviewState?, val initializer: (ListingPreviewState) -> T) :
    ReadOnlyProperty<B, T?> {

    private var cachedValue: T? = null

    /**
     * This returns null while the state is null. The initializer runs once, on LISTING_REVIEWING,
     * and its value is then returned for any later non-null state.
     */
    override fun getValue(thisRef: B, property: KProperty<*>): T? {
        return listingPreviewState()?.let {
            if (it == ListingPreviewState.LISTING_REVIEWING && cachedValue == null) {
                cachedValue = initializer(it)
            }
            cachedValue
        }
    }
}
