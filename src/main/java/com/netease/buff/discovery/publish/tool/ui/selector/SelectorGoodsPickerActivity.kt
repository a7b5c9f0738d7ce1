/*
 * Hosts the goods picker as a list screen: newIntent and launch pack the external-launch flag, the
 * pick limit and the initially selected goods into intent extras, and the activity reads them back
 * lazily to build its picker fragment. The fragment is looked up by tag first, so an existing
 * instance is reused instead of a new one being created.
 */
package com.netease.buff.discovery.publish.tool.ui.selector

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.netease.buff.core.activity.list.BaseListActivity
import com.netease.buff.core.model.ListContainer
import com.netease.buff.discovery.publish.tool.model.SelectedGoodsItem
import com.netease.ps.sparrow.activity.ActivityLaunchable
import ui.dialog.FormEncoder

class SelectorGoodsPickerActivity : BaseListActivity() {

    private val launchByExternal by lazy { intent.getBooleanExtra(KEY_LAUNCH_BY_EXTERNAL, false) }

    /**
     * Falls back to 9 when the caller set no limit.
     */
    private val maxCount by lazy { intent.getIntExtra(KEY_MAX_COUNT, 9) }

    private val initSelectedGoodsItems by lazy {
        // Throws if the extra is absent, so the intent must be built by newIntent, which always
        // sets it.
        intent.getStringExtra(KEY_SELECTED_GOODS_ITEMS)!!
    }

    /**
     * Looks up a fragment already registered under this screen's tag first; only when none exists
     * is a new one made from the intent extras.
     */
    val pickerFragment by lazy {
        (supportFragmentManager.findFragmentByTag(getFragmentTag()) as? SelectorGoodsPickerFragment)
                ?: SelectorGoodsPickerFragment.newInstance(launchByExternal, maxCount, initSelectedGoodsItems)
    }

    private val fragmentTag = "goods"

    override fun createFragment(): Fragment {
        return pickerFragment
    }

    override fun getFragmentTag(): String {
        return fragmentTag
    }

    companion object {

        private const val KEY_LAUNCH_BY_EXTERNAL = "l"

        private const val KEY_MAX_COUNT = "m"

        private const val KEY_SELECTED_GOODS_ITEMS = "g"

        // Each item is encoded on its own; the encoded strings are then wrapped in a ListContainer.
        fun newIntent(context: Context, launchByExternal: Boolean, maxCount: Int, initSelectedGoodsItems: List<SelectedGoodsItem>) = Intent(context, SelectorGoodsPickerActivity::class.java).apply {
            putExtra(KEY_LAUNCH_BY_EXTERNAL, launchByExternal)
            putExtra(KEY_MAX_COUNT, maxCount)
            putExtra(KEY_SELECTED_GOODS_ITEMS, FormEncoder.toForm(ListContainer(initSelectedGoodsItems.map {
                FormEncoder.toForm(it)
            })))
        }

        fun launch(launchable: ActivityLaunchable, launchByExternal: Boolean, maxCount: Int, initSelectedGoodsItems: List<SelectedGoodsItem>, requestCode: Int?) {
            launchable.startLaunchableActivity(newIntent(launchable.launchableContext, launchByExternal, maxCount, initSelectedGoodsItems), requestCode)
        }
    }
}
