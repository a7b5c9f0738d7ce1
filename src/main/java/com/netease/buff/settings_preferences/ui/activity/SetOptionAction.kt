/*
 * Action that calls setOption on the held activity with its fixed flag.
 */
package com.netease.buff.settings_preferences.ui.activity

internal class SetOptionAction(private val activity: PreferencesActivity, private val checked: Boolean) : () -> Unit {
    override fun invoke() {
        activity.setOption(checked)
    }
}
