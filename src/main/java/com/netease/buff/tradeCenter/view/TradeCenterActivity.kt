/*
 * Shows a trade list in a drawer that opens once the screen starts, and finishes the screen
 * whenever that drawer closes, whether by back press, toolbar click or swipe. Callers build the
 * launch through createIntent, which stores an optional asset id that onCreate reads; when it is
 * present, the list refreshes with it after a one-second delay. openOnTopActivity starts this
 * screen over the current activity. Window transitions are turned off on both launch and finish.
 */
package com.netease.buff.tradeCenter.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.netease.buff.databinding.ActivityTradeCenterBinding
import app.listing.router.TradeLauncher
import com.netease.buff.core.ActivityTracker
import com.netease.buff.core.BuffActivity
import com.netease.buff.entry.MainActivity
import com.netease.ps.sparrow.activity.ActivityLaunchable
import kotlinx.coroutines.delay
import extensions.runDelayed
import util.runInScope

class TradeCenterActivity : BuffActivity() {

    companion object {

        /**
         * The extra is only added for a non-null id, so a null id leaves highlightAssetId reading
         * null.
         */
        fun createIntent(context: Context, highlightAssetId: String? = null): Intent {
            return Intent(context, TradeCenterActivity::class.java).apply {
                highlightAssetId?.let {
                    putExtra(
                        "hl_asset_id",
                        it
                    )
                }
            }
        }

        fun launch(launchable: ActivityLaunchable, requestCode: Int? = null, highlightAssetId: String? = null) {
            launchable.startLaunchableActivity(createIntent(launchable.launchableContext, highlightAssetId), requestCode)
            (launchable.launchableContext as? Activity)?.overridePendingTransition(0, 0)
        }

        suspend fun openOnTopActivity(animBlockMills: Long) {
            // No launch happens when no activity is tracked, when MainActivity asks to block, or
            // when this screen is already on top.
            val activity = ActivityTracker.currentActivity() ?: return
            if((activity as? MainActivity)?.shouldBlockTradeCenter() == true){
                return
            }
            if(activity is TradeCenterActivity) {
                return
            }
            runInScope {
                if(activity is ActivityLaunchable) {
                    launch(activity)
                    // Keep the caller suspended while the opening animation plays
                    if(animBlockMills > 0) {
                        delay(animBlockMills)
                    }
                }
            }
        }

    }

    private lateinit var binding: ActivityTradeCenterBinding

    /**
     * Lazy, so the intent is read only after the activity has one, on first access in onCreate.
     */
    private val highlightAssetId: String? by lazy {
        intent.getStringExtra("hl_asset_id")
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only request code 0 is passed on to TradeLauncher; other codes are ignored.
            0 -> {
                TradeLauncher.handleResult(this)
            }
        }
    }

    override fun onBackPressed() {
        // Back does not call super; it closes the drawer, and onDrawerClosed then finishes the
        // activity.
        binding.drawerLayout.closeDrawer(binding.tradesView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityTradeCenterBinding.inflate(layoutInflater)
        setContentView(binding.root)
        if(highlightAssetId != null) {
            binding.tradesView.runDelayed(1000L) {
                binding.tradesView.refresh(highlightAssetId)
            }
        }
        // Posted so the drawer opens on a later main-thread pass instead of inside onCreate.
        binding.drawerLayout.post {
            binding.drawerLayout.openDrawer(binding.tradesView)
        }
        binding.drawerLayout.addDrawerListener(object: DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

            }

            override fun onDrawerOpened(drawerView: View) {

            }

            override fun onDrawerClosed(drawerView: View) {
                // Only the trades drawer closing ends the activity.
                if(drawerView == binding.tradesView) {
                    finish()
                }
            }

            override fun onDrawerStateChanged(newState: Int) {

            }

        })
        binding.tradesView.viewTradeToolbar.setOnDrawerClickListener{
            binding.drawerLayout.closeDrawer(binding.tradesView)
        }
        binding.tradesView.init()
    }
}
