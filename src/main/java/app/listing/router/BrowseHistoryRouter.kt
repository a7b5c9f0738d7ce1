/*
 * Builds an explicit Intent for the browse-history activity, named by class-name string, and adds
 * CoreSettings.Empty under "_arg" when it is non-null.
 */
package app.listing.router

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.netease.buff.core.CoreSettings

object BrowseHistoryRouter {

    fun buildBrowseHistoryIntent(context: Context): Intent {
        return Intent().apply {
            component = ComponentName(context, "com.netease.buff.browse_history.ui.BrowseHistoryActivity")
            val arg = CoreSettings.Empty
            if (arg != null) {
                putExtra("_arg", arg)
            }
        }
    }
}
