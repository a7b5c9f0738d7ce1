package com.netease.buff.core.router

import com.netease.buff.core.BuffFragment
import com.netease.buff.package_deal.ui.PackageShelfFragment

/** Builds the package-deal pages of the store. */
object MelnoTecRouter {

    /** The shelf of the user's package deals (sell orders of several assets sold together). */
    fun createPackageFragment(): BuffFragment = PackageShelfFragment()
}
