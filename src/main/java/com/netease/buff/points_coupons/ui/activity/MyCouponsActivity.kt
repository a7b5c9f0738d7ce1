/*
 * Hosts the list in BaseListActivity, which takes its single fragment from createFragment.
 */
package com.netease.buff.points_coupons.ui.activity

import androidx.fragment.app.Fragment
import com.netease.buff.core.activity.list.BaseListActivity
import com.netease.buff.points_coupons.ui.MyCouponsFragment

/** The user's coupons (Entry `my_coupon`), in [MyCouponsFragment]. */
class MyCouponsActivity : BaseListActivity() {
    override fun createFragment(): Fragment = MyCouponsFragment()
}
