/*
 * No-argument callback whose invoke has no effect and returns Unit.
 */
package app.goodsdetail

internal object NoOpCallbackT : () -> Unit {
    override fun invoke(): Unit = Unit
}
