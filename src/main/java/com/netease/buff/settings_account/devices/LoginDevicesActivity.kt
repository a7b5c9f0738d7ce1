/*
 * Hosts the login device list: BaseListActivity takes its page from createFragment, here a new
 * LoginDevicesListPage.
 */
package com.netease.buff.settings_account.devices

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.netease.buff.core.activity.list.BaseListActivity

/**
 * The devices the account logged in on ([LoginDevicesListPage]).
 */
class LoginDevicesActivity : BaseListActivity() {

    companion object {
        /**
         * The intent carries no extras, so the list opens with no arguments.
         */
        fun createIntent(context: Context): Intent = Intent(context, LoginDevicesActivity::class.java)
    }

    override fun createFragment(): Fragment = LoginDevicesListPage.newInstance()
}
