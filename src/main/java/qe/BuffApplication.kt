package qe

import android.app.Application
import app.calrovel.QiYu
import app.push.PushInitCallback
import app.push.PushService
import appcontext.AppContextHolder
import com.netease.buff.R
import com.netease.buff.core.ActivityTracker
import com.netease.buff.core.CoreSingleton
import com.netease.buff.core.PersistentConfig
import com.netease.buff.core.model.config.SecondaryConfirmation
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.core.network.SecondaryConfirmationDialog
import qt.Environment

/**
 * The application. At start it sets up what the rest of the app reads: the context holder, the
 * activity tracker, the session the requests send, the server's confirmation dialogs, and the
 * customer-service and push SDKs.
 */
class BuffApplication : Application() {

    lateinit var cacheManager: CacheManager
        private set

    override fun onCreate() {
        super.onCreate()
        AppContextHolder.init(this)
        cacheManager = CacheManager(this)
        ActivityTracker.register(this)
        Environment.sessionIdProvider = { PersistentConfig.currentSessionId }
        ApiRequest.secondaryConfirmationPresenter = ::showSecondaryConfirmation
        QiYu.init(this, R.drawable.abc_ic_ab_back_material)
        PushService.init(this, object : PushInitCallback {
            override fun onInitFailed(reason: String?) {
                CoreSingleton.logError("push init failed: $reason")
            }

            override fun onInitSuccess() {
                CoreSingleton.log("push init done")
            }
        })
    }

    /**
     * Shows the server's confirmation; [done] gets the headers to send the request again with,
     * or null to go on with the answer as it is.
     */
    private fun showSecondaryConfirmation(confirmation: SecondaryConfirmation, done: (Map<String, String>?) -> Unit) {
        SecondaryConfirmationDialog.createDialog(confirmation, object : SecondaryConfirmationDialog.SecondaryConfirmationListener {
            override fun onProceed() = done(null)

            override fun onRequestHeaders(extraRequestHeaders: Map<String, String>) = done(extraRequestHeaders)

            override fun onCreateFailed() = done(null)
        })?.show()
    }
}
