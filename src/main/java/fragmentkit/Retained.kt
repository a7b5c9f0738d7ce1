package fragmentkit

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.properties.ReadOnlyProperty

/** The values of the [retained] properties of one fragment, kept across its re-creations. */
class RetainedValues : ViewModel() {
    val values = HashMap<String, Any?>()
}

/**
 * A property whose value, made by [initializer] on its first read, survives re-creations of the
 * fragment (rotation, window changes): it is kept in the fragment's view model store under the
 * property's name. Read it only while the fragment is attached.
 */
fun <T> Fragment.retained(initializer: () -> T): ReadOnlyProperty<Fragment, T> = ReadOnlyProperty { fragment, property ->
    val values = ViewModelProvider(fragment)[RetainedValues::class.java].values
    @Suppress("UNCHECKED_CAST")
    values.getOrPut(property.name) { initializer() } as T
}
