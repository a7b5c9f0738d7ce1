/*
 * Opens the language picker as a standard list screen; callers either build the plain intent
 * themselves or hand an ActivityLaunchable to launch, with an optional request code.
 */
package com.netease.buff.settings_preferences.ui.activity.languages

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.netease.buff.core.activity.list.BaseListActivity
import com.netease.ps.sparrow.activity.ActivityLaunchable
import languages.LanguagePreferencesFragment

/**
 * The app language picker ([LanguagePreferencesFragment]).
 */
class LanguagePreferencesActivity : BaseListActivity() {

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, LanguagePreferencesActivity::class.java)

        fun launch(launchable: ActivityLaunchable, requestCode: Int? = null) =
            launchable.startLaunchableActivity(createIntent(launchable.launchableContext), requestCode)
    }

    /**
     * The base list screen calls this for the content it shows, and each call returns a new picker
     * fragment.
     */
    override fun createFragment(): Fragment = LanguagePreferencesFragment()
}
