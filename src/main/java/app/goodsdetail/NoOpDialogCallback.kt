/*
 * No-argument callback object whose invoke has an empty body.
 */
package app.goodsdetail

internal object NoOpDialogCallback : () -> Unit {
    override fun invoke() {}
}
