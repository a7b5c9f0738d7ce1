/*
 * Hosts the sell-history list. The companion packs the launch options into intent extras under
 * short keys, and the lazy properties read them back with defaults. onCreate then passes them to
 * SellHistoryFragment.createFragment and places that fragment in fragment_container.
 */
package com.netease.buff.market.activity.sellHistory

import com.netease.buff.R
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.netease.buff.core.BuffActivity
import com.netease.ps.sparrow.activity.ActivityLaunchable

class SellHistoryActivity : BuffActivity() {

    companion object IntentLauncher {

        fun createIntent(context: Context, singleGameMode: Boolean = false, game: String? = null, search: String = "", payId: String = ""): Intent {
            return Intent(context, SellHistoryActivity::class.java).apply {
                putExtra("sg", singleGameMode)

                // "g" is written only for a non-null game, so the reading side sees null rather
                // than an empty string.
                if (game != null) {
                    putExtra("g", game)
                }

                putExtra("s", search)
                putExtra("p", payId)
            }
        }

        /**
         * Only the mode flag is passed on, so game, search and payId keep their defaults of null,
         * "" and "".
         */
        fun launch(launchable: ActivityLaunchable, singleGameMode: Boolean = false) {
            val context = launchable.launchableContext
            launchable.startLaunchableActivity(createIntent(context, singleGameMode), null)
        }
    }

    override val pvTitleRes: Int = R.string.sell_history__page_title

    /**
     * Each extra is read on first access in onCreate; a missing extra becomes false, null or "".
     */
    private val singleGameMode by lazy { intent?.getBooleanExtra("sg", false) ?: false }
    private val game by lazy { intent?.getStringExtra("g") }
    private val search by lazy { intent?.getStringExtra("s") ?: "" }
    private val payId by lazy { intent?.getStringExtra("p") ?: "" }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_sell_history)

        val transaction = supportFragmentManager.beginTransaction()
        val fragment = SellHistoryFragment.createFragment(singleGameMode, game, search, payId)
        transaction.replace(R.id.fragment_container, fragment)
        transaction.commit()
    }
}
