package app.cache.pooling

class PoolingContainerListenerHolder {
    private val listeners = mutableListOf<PoolingContainerListener>()

    // Iterates backwards by index, so a listener may remove itself during the dispatch
    fun dispatchRelease() = listeners.indices.reversed().forEach { listeners[it].onRelease() }

}
