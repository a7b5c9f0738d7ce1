package app.endpoints

/**
 * The OK branch of [com.netease.buff.core.network.ValidatedResult]. A sealed class's branches must
 * share its package, so the class is declared there and named here for the callers that import it
 * from this package.
 */
typealias OkResult<T> = com.netease.buff.core.network.OkResult<T>
