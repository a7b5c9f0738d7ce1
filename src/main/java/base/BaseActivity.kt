package base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.CoroutineContext
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.netease.ps.sparrow.activity.ActivityLaunchable

/**
 * Root of the app's activities: it starts activities for routers ([ActivityLaunchable]), sets the
 * title from [titleResId], tells a screen when it comes back ([onReResume]) or is shown
 * ([onPageShow]), and passes game switches on to [onGameSwitched] when [monitorGameSwitch] is set.
 */
open class BaseActivity : AppCompatActivity(), ActivityLaunchable, CoroutineScope {

    /** Coroutines started on the activity run on the main thread until it is destroyed. */
    override val coroutineContext: CoroutineContext
        get() = lifecycleScope.coroutineContext

    /** Whether this screen skips the splash image (a splash screen answers for itself). */
    open fun isSplashBypassed(): Boolean = false

    /** This activity, typed for subclasses that narrow it. */
    open val activity: BaseActivity
        get() = this

    /** The string resource of the screen title, set on create; null keeps the label. */
    open val titleResId: Int? = null

    /** The string resource naming the page; null for screens without one. */
    open val themeRes: Int? = null

    /** Whether [onGameSwitched] is called when the user switches game. Read once, in onCreate. */
    open val monitorGameSwitch: Boolean = false

    private var resumedBefore = false
    private var gameSwitchReceiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        titleResId?.let { setTitle(it) }
        if (monitorGameSwitch) {
            gameSwitchReceiver = registerGameSwitchReceiver(this) { onGameSwitched() }
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        onUserReady()
    }

    override fun onResume() {
        super.onResume()
        if (resumedBefore) {
            onReResume()
        }
        resumedBefore = true
        onPageShow()
    }

    override fun onDestroy() {
        gameSwitchReceiver?.let { LocalBroadcastManager.getInstance(this).unregisterReceiver(it) }
        gameSwitchReceiver = null
        super.onDestroy()
    }

    /** Called once the screen is set up (after onCreate and onStart). */
    open fun onUserReady() {}

    /** Called on every resume, the first included. */
    open fun onPageShow() {}

    /** Called on every resume but the first: the user came back to this screen. */
    open fun onReResume() {}

    /** Called when the user switched game, if [monitorGameSwitch]. */
    open fun onGameSwitched() {}

    /** Whether the activity is between onResume and onPause. */
    fun resumed(): Boolean = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)

    override fun getLaunchableContext(): Context = this

    override fun startLaunchableActivity(intent: Intent, requestCode: Int?) {
        if (requestCode == null) {
            startActivity(intent)
        } else {
            @Suppress("DEPRECATION")
            startActivityForResult(intent, requestCode)
        }
    }

    companion object {
        /** The action that the game switcher broadcasts locally (GameConfig.GAME_SWITCH_ACTION). */
        const val GAME_SWITCH_ACTION = "app.game.GameConfig.GAME_SWITCH"

        /** Calls [onSwitched] on each local game-switch broadcast; unregister the receiver it returns. */
        fun registerGameSwitchReceiver(context: Context, onSwitched: () -> Unit): BroadcastReceiver {
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    if (intent?.action == GAME_SWITCH_ACTION) {
                        onSwitched()
                    }
                }
            }
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, IntentFilter(GAME_SWITCH_ACTION))
            return receiver
        }

        /** Shows [text] as a toast; [duration] is Toast.LENGTH_SHORT (0) or LENGTH_LONG (1). Blank text shows nothing. */
        fun toast(context: Context, text: CharSequence, duration: Int) {
            if (text.isBlank()) {
                return
            }
            Toast.makeText(context.applicationContext ?: context, text, duration).show()
        }
    }
}
