/*
 * Callback with no effect, filling a required action slot.
 */
package pay.internal

internal class NoOpAction : Function0<Unit> {
    override fun invoke() {}

}
