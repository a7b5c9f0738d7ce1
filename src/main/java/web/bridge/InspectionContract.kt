/*
 * Three actions: refresh the UI with a HUD flag, restore, and execute.
 */
package web.bridge

interface InspectionContract {
    fun refreshUi(showHUD: Boolean)
    fun restore()
    fun execute()
}
