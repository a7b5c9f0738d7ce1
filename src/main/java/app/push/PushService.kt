/*
 * Wraps the push client's static PushManager calls behind one object; init adapts the app's
 * PushInitCallback through InitCallbackAdapter, which forwards both outcomes unchanged, and the
 * other methods pass their arguments straight through.
 */
package app.push

import android.content.Context
import com.netease.pushclient.PushManager
import com.netease.pushclient.PushManagerImpl

object PushService {
    /**
     * Lets callers implement the app's own PushInitCallback instead of the client library's
     * callback type.
     */
    class InitCallbackAdapter(private val callback: PushInitCallback):PushManager.PushManagerCallback{

        override fun onInitFailed(reason: String?) {
            callback.onInitFailed(reason)
        }

        override fun onInitSuccess() {
            callback.onInitSuccess()
        }

    }

    fun getDevId(): String? {
        val devId = PushManager.getDevId()
        // A null or an empty device id both come back as null, so callers need to test only for
        // null.
        return if (!(devId == null || devId.isEmpty())) devId else null
    }

    fun init(context: Context, callback: PushInitCallback) {
        PushManager.init(context, InitCallbackAdapter(callback))
    }

    fun setMode(mode: Int = 1) {
        PushManagerImpl.setNiepushMode(mode)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        PushManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    fun prepare(context: Context) {
    }

    fun startService() {
        PushManager.startService()
    }
}
