/*
 * No-argument callback whose invoke does nothing and returns Unit.
 */
package app.goodsdetail

internal object NoOpCallback: () -> Unit {
    override fun invoke(): Unit = Unit
}
