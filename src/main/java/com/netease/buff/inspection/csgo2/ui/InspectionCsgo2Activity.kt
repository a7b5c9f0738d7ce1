package com.netease.buff.inspection.csgo2.ui

import androidx.fragment.app.Fragment
import com.netease.buff.core.activity.list.BaseListActivity

/** The CS2 inspection screen (Entry `inspect_cs2`, from the user centre): hosts [InspectionCsgo2Fragment]. */
class InspectionCsgo2Activity : BaseListActivity() {

    override fun createFragment(): Fragment = InspectionCsgo2Fragment.create()
}
