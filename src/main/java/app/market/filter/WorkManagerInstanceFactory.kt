/*
 * Holds a lambda passing FilterSyncNotifier.context to f1.a_2.b and returning its result.
 */
package app.market.filter

val WorkManagerInstanceFactory = {
    val d = FilterSyncNotifier.context
    f1.a_2.b(d)
}
