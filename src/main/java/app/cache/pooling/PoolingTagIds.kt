package app.cache.pooling

import com.netease.buff.R

/** The view tag keys of the pooling container helpers. */
object PoolingTagIds {
    /** The tag holding a view's [PoolingContainerListenerHolder]. */
    val listenerHolderTag: Int = R.id.pooling_container_listener_holder_tag

    /** The tag marking a view as a pooling container. */
    val poolingContainerTag: Int = R.id.is_pooling_container_tag
}
