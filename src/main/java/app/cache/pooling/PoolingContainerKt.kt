package app.cache.pooling

import androidx.core.view.allViews
import androidx.core.view.children

import android.view.View
import android.view.ViewGroup

val containerTagKey = PoolingTagIds.listenerHolderTag
/**
 * Any tag value other than Boolean true, including none, reads as false.
 */
val poolingContainerTagKey = PoolingTagIds.poolingContainerTag

/**
 * Dispatches a release to the pooling listeners of the views in this view's hierarchy.
 */
fun View.releaseDescendants() {
    // Reading poolingListenerHolder attaches an empty holder to any view that had none, so this
    // pass leaves a holder on every visited view.
    allViews.forEach {
        it.poolingListenerHolder.dispatchRelease()
    }
}

/**
 * Dispatches a release to the pooling listeners of this group's children.
 */
fun ViewGroup.releaseChildren() {
    children.forEach {
        // Only direct children are reached; deeper descendants get no release from this call.
        it.poolingListenerHolder.dispatchRelease()
    }
}

/**
 * Listener holder kept as a tag on the view, created on first access.
 */
val View.poolingListenerHolder: PoolingContainerListenerHolder
    get() {
        @Suppress("UNCHECKED_CAST")
        return (getTag(containerTagKey) as PoolingContainerListenerHolder?) ?: PoolingContainerListenerHolder().also {
            setTag(containerTagKey, it)
        }
    }

/**
 * Marks whether this view is a pooling container.
 */
var View.isPoolingContainer: Boolean
    get() = getTag(poolingContainerTagKey) == true
    set(value) { setTag(poolingContainerTagKey, value) }
