// Stand-in for the push client's broadcast receiver (com.netease.pushclient.PushClientReceiver):
// reads a notification from the broadcast's extras and hands it to the app.
package com.netease.pushclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.push.utils.NotifyMessage;

/**
 * Receives push broadcasts. A broadcast carrying the String extra "msg" or "title" (with optional
 * "ext" and "serviceType") is a notification and goes to onReceiveNotifyMessage.
 */
public abstract class PushClientReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String msg = intent.getStringExtra("msg");
        if (title == null && msg == null) return;
        onReceiveNotifyMessage(context, new NotifyMessage(title, msg,
                intent.getStringExtra("ext"), intent.getStringExtra("serviceType")));
    }

    public abstract void onReceiveNotifyMessage(Context context, NotifyMessage notifyMessage);
}
