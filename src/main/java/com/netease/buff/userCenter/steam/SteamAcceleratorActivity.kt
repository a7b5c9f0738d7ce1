/*
 * Builds a launch intent carrying two boolean extras and defines an activity that finishes itself
 * in onCreate, right after the base class setup runs.
 */
package com.netease.buff.userCenter.steam

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import base.BaseActivity

class SteamAcceleratorActivity : BaseActivity() {

    companion object {

        /**
         * Both flags default to false. The extra keys written here must match the keys the lazy
         * properties read, or those reads fall back to false.
         */
        fun createIntent(context: Context, autoStart: Boolean = false, restartIfStarted: Boolean = false): Intent {
            return Intent(context, SteamAcceleratorActivity::class.java).apply {
                putExtra("auto_start", autoStart)
                putExtra("start-if-started", restartIfStarted)
            }
        }
    }

    enum class AcceleratorState {
        INIT, START_INITIATED, BOOSTER_STARTING, NOOP;
    }

    val scope: CoroutineScope = lifecycleScope

    /**
     * Lazy, so the extra is read from the activity's intent only on first access rather than at
     * construction.
     */
    private val autoStart by lazy { intent.getBooleanExtra("auto_start", false) }

    private val restartIfStarted by lazy { intent.getBooleanExtra("start-if-started", false) }

    private var state = AcceleratorState.NOOP

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }
}
