package com.netease.buff.points_coupons.ui.activity

import android.os.Bundle
import app.brarizo.CouponClassesFragment
import com.netease.buff.R
import com.netease.buff.core.BuffActivity
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.userCenter.network.response.PointsResponse

/**
 * The points store: the user's points in the title and the coupon classes to exchange them for
 * ([CouponClassesFragment]). Opened by [com.netease.buff.core.router.BrariZoRouter.openCouponCenter]
 * with the entry type it comes from ("e") and the flow's scene ("exchange_coupon_scene").
 */
class PointsActivity : BuffActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showPoints(PointsResponse.latest)
        setContentFragment(savedInstanceState) {
            val fromEntry = intent.getSerializableExtra("e") as? Entry.Type
            val scene = intent.getStringExtra("exchange_coupon_scene")
            CouponClassesFragment.newInstance(fromEntry, scene)
        }
        refreshPoints(clear = false)
    }

    /**
     * Fetches the user's points again and shows them; with [clear] the old balance is taken down
     * while they load.
     */
    fun refreshPoints(clear: Boolean = true) {
        if (clear) showPoints(null)
        PointsResponse.load { data -> runOnUiThread { showPoints(data) } }
    }

    private fun showPoints(points: PointsResponse.Data?) {
        title = getString(R.string.reward_points_hint, points?.points?.toString() ?: "-")
    }
}
