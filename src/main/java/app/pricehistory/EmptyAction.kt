/*
 * Shared no-op action for places that need a zero-argument callback.
 */
package app.pricehistory

object EmptyAction : Function0<Unit> {
    // intentionally empty
    private fun doNothing() {}

    override fun invoke() {
        doNothing()
    }
}
