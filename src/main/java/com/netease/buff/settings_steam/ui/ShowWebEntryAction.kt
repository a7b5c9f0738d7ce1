/*
 * Shows a web entry dialog for the Steam help page, with its title taken from string resources,
 * and passes two callbacks that both call refreshBindingsOf on the activity.
 */
package com.netease.buff.settings_steam.ui

import com.netease.buff.core.model.jumper.Entry
import res.StringRes
import urls.HelpUrls
import web.WebDialogs

private class ShowWebEntryAction(private val activity: SolreLinActivity) : () -> Unit {

    override fun invoke() {
        // The entry's page marks it as a web page, using the WEB type's value.
        WebDialogs.EntryDialog.show(
                Entry(
                        page = Entry.Type.WEB.value,
                        url = HelpUrls.steamHelpUrl(),
                        title = activity.activity.getString(StringRes.steamHelpTitle)
                ),
                ReloadStateAction(activity),
                ReloadStateOnDismissAction(activity),
                activity.activity
        )
    }
}
