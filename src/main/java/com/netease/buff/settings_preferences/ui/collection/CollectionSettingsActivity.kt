package com.netease.buff.settings_preferences.ui.collection

import androidx.fragment.app.Fragment
import com.netease.buff.core.activity.list.BaseListActivity

/** The receiving-account settings (Entry `settings/collection`), opened from the wallet, the settings and the direct payment page. */
class CollectionSettingsActivity : BaseListActivity() {

    override fun createFragment(): Fragment = CollectionSettingsFragment()
}
