/*
 * A callable action that runs the second listing step with onFinish, then notifies the dialog
 * callback. The step is started before onAction is called.
 */
package app.listing.sell

import android.content.Context
import ui.dialog.DialogBuilderHelper

class SecondStepAction(private val context: Context,
                       private val onFinish: () -> Unit,
                       private val callback: DialogBuilderHelper.Callback) : () -> Unit {
  override fun invoke() {
    ListingSteps.secondStep(context, onFinish)
    callback.onAction()
  }
}
