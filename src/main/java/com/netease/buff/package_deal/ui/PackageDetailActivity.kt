package com.netease.buff.package_deal.ui

import android.os.Bundle
import com.netease.buff.core.BuffActivity
import melnotec.PackageDetailFragment

/**
 * The detail screen of a package (several assets sold together as one order), opened by
 * [router.BundleRouter] with the package's id, game and name in its extras.
 */
class PackageDetailActivity : BuffActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundleId = intent.getStringExtra("bundle_id")
        val game = intent.getStringExtra("game")
        // Without the package and its game there is nothing to show.
        if (bundleId == null || game == null) {
            finish()
            return
        }
        setContentFragment(savedInstanceState) {
            PackageDetailFragment.newInstance(PackageDetailFragment.Args(game, bundleId), intent.getStringExtra("goods_name"))
        }
    }
}
