package com.netease.buff.settings_preferences.ui.activity.launcherIconSwitcher

import androidx.fragment.app.Fragment
import se.SingleFragmentActivity
import vq.LauncherIconSwitcherFragment

class LauncherIconSwitcherActivity: SingleFragmentActivity() {

  companion object;

  /**
   * Returns a new fragment on every call; no instance is reused.
   */
  override fun createFragment(): Fragment {
    return LauncherIconSwitcherFragment()
  }

}
