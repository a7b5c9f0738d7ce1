/*
 * Shared do-nothing callback object, and invoking it only returns Unit.
 */
package app.goodsdetail

internal object NoOpCallbackU: () -> Unit {
    override fun invoke(): Unit = Unit
}
