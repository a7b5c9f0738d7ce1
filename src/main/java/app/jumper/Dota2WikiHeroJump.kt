/*
 * Builds the intent for a Dota 2 wiki hero detail screen from the hero id in the entry's JSON
 * params, or returns no intent when those params can't be used.
 */
package app.jumper

import android.content.Intent
import app.listing.router.Dota2WikiNavigator
import com.netease.buff.core.model.jumper.Dota2WikiHeroParams
import com.netease.buff.core.model.jumper.Entry
import com.netease.ps.sparrow.activity.ActivityLaunchable
import ui.dialog.FormEncoder

/**
 * dota2百科之英雄详情; params: [Dota2WikiHeroParams]
 */
object Dota2WikiHeroJump : (ActivityLaunchable, Entry, Boolean) -> Intent? {
    /**
     * A null parse result and params that fail isValid both give null.
     */
    override fun invoke(launchable: ActivityLaunchable, entry: Entry, fromWebview: Boolean) =
        FormEncoder.json.fromJson(entry.params, Dota2WikiHeroParams::class.java, false, false)?.takeIf { it.isValid }?.let {
            Dota2WikiNavigator.createHeroDetailIntent(launchable.launchableContext, it.heroId)
        }
}
