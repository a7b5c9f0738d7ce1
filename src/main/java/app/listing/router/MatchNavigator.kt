/*
 * Opens the match detail, match rating detail and event detail screens, and creates the match list
 * fragment. Each screen is named only by a class-name string, so a renamed or missing class is not
 * caught at compile time and fails only when launched. Each open method builds an explicit intent,
 * puts a Serializable args object under the "_arg" extra, and starts it through the
 * ActivityLaunchable with an optional request code. The receiving screen must read "_arg" back as
 * the same args type.
 */
package app.listing.router

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf
import com.netease.buff.core.BuffFragment
import com.netease.buff.core.CoreSettings
import com.netease.ps.sparrow.activity.ActivityLaunchable
import java.io.Serializable

object MatchNavigator {

    /**
     * Serializable so the whole object can travel as one intent extra; tab may be null.
     */
    data class MatchDetailArgs(val id: String, val tab: String?): Serializable

    /**
     * requestCode comes before id, so a caller passing id by position must also pass requestCode;
     * named arguments avoid this.
     */
    fun openMatchDetail(launchable: ActivityLaunchable, requestCode: Int? = null, id: String, tab: String? = null) {
        launchable.startLaunchableActivity(buildMatchDetailIntent(launchable.launchableContext, id, tab), requestCode)
    }

    /**
     * Returns the intent without starting it, so callers can launch or wrap it themselves;
     * openMatchDetail is the usual path.
     */
    fun buildMatchDetailIntent(context: Context, id: String, tab: String?) = Intent()
        .setComponent(ComponentName(context, "com.netease.buff.discovery.match.detail.MatchDetailActivity"))
        .putExtra(
            "_arg",
            MatchDetailArgs(
                id = id,
                tab = tab
            )
        )

    data class MatchRatingDetailArgs(
        val id: String,
        val playerId: String,
        val playerName: String,
        val playerIsLeftTeam: Boolean
    ): Serializable

    /**
     * Unlike the other open methods, requestCode has no default here. The payerName parameter
     * fills the playerName field.
     */
    fun openMatchRatingDetail(
        launchable: ActivityLaunchable,
        requestCode: Int?,
        id: String,
        playerId: String,
        payerName: String,
        playerIsLeftTeam: Boolean
    ) {
        launchable.startLaunchableActivity(
            Intent().setComponent(
                ComponentName(
                    launchable.launchableContext,
                    "com.netease.buff.discovery.match.detail.MatchRatingDetailActivity"
                )
            )
                .putExtra(
                    "_arg",
                    MatchRatingDetailArgs(
                        id = id,
                        playerId = playerId,
                        playerName = payerName,
                        playerIsLeftTeam = playerIsLeftTeam
                    )
                ),
            requestCode
        )
    }

    data class EventDetailArgs(val id: String, val eventItemStr: String?): Serializable

    /**
     * The parameter order differs from openMatchDetail: id comes first and requestCode comes last.
     */
    fun openEventDetail(launchable: ActivityLaunchable, id: String, eventItemStr: String? = null, requestCode: Int? = null) {
        launchable.startLaunchableActivity(
            Intent().setComponent(
                ComponentName(launchable.launchableContext, "com.netease.buff.discovery.match.event.EventDetailActivity")
            )
                .putExtra("_arg", EventDetailArgs(id =  id, eventItemStr = eventItemStr)),
            requestCode
        )
    }

    /**
     * Creates the fragment by reflection. newInstance throws if the class is absent or has no
     * public no-arg constructor, and the cast throws if it is not a BuffFragment.
     */
    fun createMatchFragment(): BuffFragment {
        val args: Any? = CoreSettings.DefaultArgs
        val fragment = Class.forName("com.netease.buff.discovery.match.MatchFragment").newInstance() as BuffFragment
        // When CoreSettings.DefaultArgs is null, no arguments bundle is set at all, rather than an
        // empty one.
        if (args != null) {
            fragment.arguments = bundleOf("_arg" to args)
        }
        return fragment
    }
}
