/*
 * Forwards each call to the contract the lambda yields at call time; null drops it.
 */
package web.bridge

internal abstract class DelegatingContract(
    private val delegate: () -> InspectionContract?
) : InspectionContract {
    override fun refreshUi(showHUD: Boolean) { delegate()?.refreshUi(showHUD) }
    override fun restore() { delegate()?.restore() }
    override fun execute() { delegate()?.execute() }
}
