/*
 * A list activity whose createFragment override returns a new LauncherIconSwitcherFragment on
 * every call.
 */
package com.netease.buff.settings_preferences.ui.activity.launcherIconSwitcher

import androidx.fragment.app.Fragment
import com.netease.buff.core.activity.list.BaseListActivity

class LauncherIconSwitcherActivity: BaseListActivity() {

  companion object;

  override fun createFragment(): Fragment {
    return LauncherIconSwitcherFragment()
  }

}
