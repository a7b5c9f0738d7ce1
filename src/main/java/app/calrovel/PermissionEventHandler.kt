/*
 * Handles permission-request events by answering immediately. onEvent reports success for the same
 * entry it received without doing any work of its own. onDenyEvent returns false and has no other
 * effect.
 */
package app.calrovel

import android.content.Context
import com.qiyukf.unicorn.api.event.EventCallback
import com.qiyukf.unicorn.api.event.UnicornEventBase
import com.qiyukf.unicorn.api.event.entry.RequestPermissionEventEntry

class PermissionEventHandler:UnicornEventBase<RequestPermissionEventEntry>{
    override fun onEvent(requestPermissionEventEntry: RequestPermissionEventEntry,
                         context: Context?,
                         callback: EventCallback<RequestPermissionEventEntry>) {
        QiYu
        callback.onProcessEventSuccess(requestPermissionEventEntry)
    }

    override fun onDenyEvent(context: Context?, requestPermissionEventEntry: RequestPermissionEventEntry): Boolean {
       QiYu
        return false
    }

}
