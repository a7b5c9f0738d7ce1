/*
 * A callable action with a fixed order: it sets a config flag to true, notifies the dialog
 * callback, and only then runs onFinish.
 */
package app.listing.sell

import app.config.NullableConfig
import app.userinfo.config.UserInfoConfigStore
import ui.dialog.DialogBuilderHelper

class ReportAndRunAction(private val callback: DialogBuilderHelper.Callback,
                         private val onFinish: () -> Unit) : () -> Unit {
  override fun invoke() {
    NullableConfig.set(UserInfoConfigStore.plusSteamBindCountConfig2, true)
    callback.onAction()
    onFinish()
  }
}
