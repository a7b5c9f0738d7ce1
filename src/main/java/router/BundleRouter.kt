package router

import android.content.ComponentName
import android.content.Intent
import com.netease.ps.sparrow.activity.ActivityLaunchable
import origin.OriginPage

/**
 * Opens the detail screen of a bundle (several goods sold together as one order). The screen reads
 * the bundle from the extras named below.
 */
object BundleRouter {

    private const val DETAIL_ACTIVITY = "com.netease.buff.package_deal.ui.PackageDetailActivity"

    fun openBundle(
        launchable: ActivityLaunchable,
        bundleId: String,
        game: String,
        appId: String,
        goodsName: String,
        originPage: OriginPage
    ) {
        val intent = Intent().apply {
            component = ComponentName(launchable.launchableContext, DETAIL_ACTIVITY)
            putExtra("bundle_id", bundleId)
            putExtra("game", game)
            putExtra("appid", appId)
            putExtra("goods_name", goodsName)
            putExtra("origin_page", originPage.name)
        }
        launchable.startLaunchableActivity(intent, null)
    }
}
