/*
 * Opens a list screen whose content is InspectionThumbnailFragment. The companion builds the
 * explicit intent and starts it through an ActivityLaunchable.
 */
package com.netease.buff.settings_preferences.ui.activity.assetBackground

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.netease.buff.core.activity.list.BaseListActivity
import com.netease.ps.sparrow.activity.ActivityLaunchable
import app.inspection.thumbnails.InspectionThumbnailFragment

class InspectionThumbnailBackgroundPickerActivity : BaseListActivity() {

    companion object {

        fun createIntent(context: Context): Intent {
            return Intent(context, InspectionThumbnailBackgroundPickerActivity::class.java)
        }

        /**
         * The intent is built from the launchable's own context, and requestCode is passed through
         * unchanged, with null as the default.
         */
        fun launch(launchable: ActivityLaunchable, requestCode: Int? = null) = launchable.startLaunchableActivity(
            createIntent(context = launchable.launchableContext),
            requestCode
        )
    }

    override fun createFragment(): Fragment {
        return InspectionThumbnailFragment()
    }
}
