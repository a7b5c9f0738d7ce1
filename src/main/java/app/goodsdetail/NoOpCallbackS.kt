/*
 * Another no-argument callback that does nothing when invoked and returns Unit.
 */
package app.goodsdetail

internal object NoOpCallbackS: () -> Unit {
    override fun invoke(): Unit = Unit
}
