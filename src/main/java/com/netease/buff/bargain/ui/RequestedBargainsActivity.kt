/*
 * Hosts BargainRouter's requested-bargains fragment, created with true, inside the base list
 * activity.
 */
package com.netease.buff.bargain.ui

import androidx.fragment.app.Fragment
import com.netease.buff.core.activity.list.BaseListActivity
import app.listing.router.BargainRouter

class RequestedBargainsActivity : BaseListActivity() {
    override fun createFragment(): Fragment {
        return BargainRouter.createRequestedBargainsFragment(true)
    }
}
