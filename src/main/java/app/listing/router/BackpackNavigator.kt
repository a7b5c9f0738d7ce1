/*
 * Builds the backpack screen as a new fragment and attaches CoreSettings.Empty under the same
 * "_arg" key the other navigators use for their arguments.
 */
package app.listing.router

import androidx.core.os.bundleOf
import com.netease.buff.backpack.BackpackFragment
import com.netease.buff.core.BuffFragment
import com.netease.buff.core.CoreSettings

object BackpackNavigator {
    fun createBackpackFragment(): BuffFragment {
        // 通过反射创建 Fragment 实例
        val fragment = BackpackFragment::class.java.newInstance() as BuffFragment
        fragment.arguments = bundleOf("_arg" to CoreSettings.Empty)
        return fragment
    }
}
