/*
 * Activity for the collections screen: the list base hosts the top-level tab fragment and takes
 * its title from pvTitleRes.
 */
package com.netease.buff.csgo.collections.ui

import androidx.fragment.app.Fragment
import com.netease.buff.core.activity.list.BaseListActivity
import resources.StringIds

class CsgoCollectionsActivity : BaseListActivity() {

    override fun createFragment(): Fragment {
        return CollectionsTabsFragment.newInstance()
    }

    override val pvTitleRes: Int?
        get() = StringIds.collectionsTitle
}
