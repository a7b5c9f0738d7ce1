/*
 * Builds intents and a fragment for the Dota 2 wiki screens: the wiki itself, item detail by URL
 * and hero detail by name. Each create method names its activity by string and puts a Serializable
 * argument, or CoreSettings.Empty, under "_arg". The start methods hand that intent and an
 * optional request code to an ActivityLaunchable. An item page is opened by first turning the item
 * id into a detail URL.
 */
package app.listing.router

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.endpoints.ApiEndpoints
import androidx.core.os.bundleOf
import com.netease.buff.core.BuffFragment
import com.netease.buff.core.CoreSettings
import com.netease.buff.discovery.wiki.dota2.home.Dota2WikiFragment
import com.netease.ps.sparrow.activity.ActivityLaunchable
import java.io.Serializable

object Dota2WikiNavigator {
    data class Dota2WikiDetailArgs(val url: String) : Serializable

    data class Dota2WikiHeroDetailArgs(val name: String) : Serializable

    fun createDetailIntent(context: Context, url: String): Intent {
        return Intent().apply {
            setComponent(ComponentName(context, "com.netease.buff.discovery.wiki.dota2.detail.Dota2WikiDetailActivity"))
            putExtra("_arg", Dota2WikiDetailArgs(url))
        }
    }

    fun createHeroDetailIntent(context: Context, name: String): Intent {
        return Intent().apply {
            setComponent(ComponentName(context, "com.netease.buff.discovery.wiki.dota2.detail.Dota2WikiHeroDetailActivity"))
            putExtra("_arg", Dota2WikiHeroDetailArgs(name))
        }
    }

    fun createWikiIntent(context: Context): Intent {
        return Intent().apply {
            setComponent(ComponentName(context, "com.netease.buff.discovery.wiki.dota2.detail.Dota2WikiActivity"))
            putExtra("_arg", CoreSettings.Empty)
        }
    }

    fun startDetail(launchable: ActivityLaunchable, requestCode: Int? = null, url: String) {
        launchable.startLaunchableActivity(createDetailIntent(launchable.launchableContext, url), requestCode)
    }

    /** Opens the wiki's page of the item [itemId]. */
    fun startDetail(launchable: ActivityLaunchable, itemId: String) {
        // url has to be passed by name, because the other overload takes requestCode in second
        // place; this way the request code stays at its default of null. The id is added as a
        // percent-encoded "id" query parameter, so an id of "a b" becomes id=a%20b.
        startDetail(launchable, url = itemPageUrl(itemId))
    }

    /** The wiki's web page of the item [itemId]. */
    fun itemPageUrl(itemId: String): String =
        Uri.parse(ApiEndpoints.dota2ItemPage()).buildUpon().appendQueryParameter("id", itemId).build().toString()

    fun startHeroDetail(launchable: ActivityLaunchable, requestCode: Int? = null, name: String) {
        launchable.startLaunchableActivity(createHeroDetailIntent(launchable.launchableContext, name), requestCode)
    }

    /**
     * Built the same way as the backpack fragment: a fresh instance whose "_arg" argument is
     * CoreSettings.Empty.
     */
    fun createWikiFragment(): BuffFragment {
        // 通过反射创建 Fragment 实例
        val fragment = Dota2WikiFragment::class.java.newInstance() as BuffFragment
        fragment.arguments = bundleOf("_arg" to CoreSettings.Empty)
        return fragment
    }
}
