/*
 * Opens a country list screen and offers helpers that start it for a result and read the chosen
 * country back.
 */
package com.netease.buff.account.login.activity

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.netease.buff.core.activity.list.BaseListActivity
import com.netease.ps.sparrow.activity.ActivityLaunchable

class PickCountryActivity : BaseListActivity() {

    companion object {

        fun createIntent(
            context: Context
        ): Intent {
            return Intent(context, PickCountryActivity::class.java)
        }

        /**
         * Returns the string extra under key c, or null when data is null or lacks that extra.
         */
        fun parseCountryResult(data: Intent?): String? {
            return data?.getStringExtra("c")
        }

        fun launchForResult(
            launchable: ActivityLaunchable,
            requestCode: Int
        ) {
            // Builds the intent from the launchable's own context and starts it with the caller's
            // request code.
            launchable.startLaunchableActivity(
                createIntent(launchable.launchableContext), requestCode
            )
        }
    }

    override fun createFragment(): Fragment = CountryListFragment.newInstance()
}
