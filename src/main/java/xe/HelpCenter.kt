package xe

import com.netease.buff.R
import com.netease.buff.core.ApiUrlBuilder
import com.netease.buff.entry.WebActivity
import com.netease.ps.sparrow.activity.ActivityLaunchable

/**
 * The help centre on the web site.
 */
object HelpCenter {

    /** Opens the help centre at the question [faqId]. */
    fun open(launchable: ActivityLaunchable, faqId: String) {
        WebActivity.launch(
            launchable,
            url = ApiUrlBuilder.webUrl("/m/help#$faqId"),
            title = launchable.launchableContext.getString(R.string.help)
        )
    }
}
