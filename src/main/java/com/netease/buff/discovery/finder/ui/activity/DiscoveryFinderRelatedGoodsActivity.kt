/*
 * Hosts a list screen whose fragment comes from GoodsRouter.createRepository. It is fed the goods
 * items from the GoodsRouter.Args passed under the "_arg" intent extra.
 */
package com.netease.buff.discovery.finder.ui.activity

import app.listing.router.GoodsRouter
import app.resources.ResourceIds1
import androidx.fragment.app.Fragment
import com.netease.buff.core.BaseFragment
import com.netease.buff.core.activity.list.ListActivity

class DiscoveryFinderRelatedGoodsActivity : ListActivity() {
    val layoutResId = ResourceIds1.relatedGoodsPage

    /**
     * Throws a NullPointerException when the extra is missing or is not GoodsRouter.Args.
     */
    private val args: GoodsRouter.Args by lazy {
        (intent?.getSerializableExtra("_arg") as? GoodsRouter.Args)!!
    }

    val repository: Fragment by lazy {
        GoodsRouter.createRepository(args.items())
    }

    override fun getFragment(): BaseFragment = repository as BaseFragment
}
