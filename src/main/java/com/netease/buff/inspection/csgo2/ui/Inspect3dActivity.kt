package com.netease.buff.inspection.csgo2.ui

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import androidx.fragment.app.Fragment
import app.endpoints.ApiEndpoints
import com.netease.buff.R
import com.netease.buff.core.activity.list.BaseListActivity
import extensions.hide
import extensions.show
import web.WebFragment
import web.bridge.ContractProvider
import web.bridge.InspectionContract

/**
 * An asset's 3D inspection: the site's cloud-inspection page ([ApiEndpoints.csgoInspect3d]) in a
 * [WebFragment]. The page drives the screen through the JS bridge ("cloud_inspect_api"): it hides
 * or shows the screen's toolbar, runs the inspection full width (landscape) and restores it.
 */
class Inspect3dActivity : BaseListActivity(), ContractProvider {

    override fun createFragment(): Fragment =
        WebFragment.newInstance(intent.getStringExtra(EXTRA_URL) ?: "", getString(R.string.inspect_3d))

    /** The bridge calls on a background thread; the screen changes on the main thread. */
    private val inspection = object : InspectionContract {
        override fun refreshUi(showHUD: Boolean) = runOnUiThread {
            (currentFragment as? WebFragment)?.binding?.toolbar?.let { if (showHUD) it.show() else it.hide() }
        }

        override fun execute() = runOnUiThread { requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE }

        override fun restore() = runOnUiThread { requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED }
    }

    override fun getContract(): InspectionContract = inspection

    companion object {
        private const val EXTRA_URL = "url"

        /** Opens the 3D inspection of the asset [assetId] of class [classId]. */
        fun createIntent(context: Context, assetId: String, classId: String): Intent =
            Intent(context, Inspect3dActivity::class.java).putExtra(EXTRA_URL, Uri.parse(ApiEndpoints.csgoInspect3d()).buildUpon()
                .appendQueryParameter("assetid", assetId).appendQueryParameter("classid", classId).build().toString())
    }
}
