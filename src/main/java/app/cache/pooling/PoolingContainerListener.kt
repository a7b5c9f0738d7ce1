package app.cache.pooling

/** Told when the pooling container that holds its view releases the view for good. */
fun interface PoolingContainerListener {
    fun onRelease()
}
