// Stand-in for the customer-service SDK's event handler interface (com.qiyukf.unicorn.api.event).
package com.qiyukf.unicorn.api.event;

import android.content.Context;

/** Handles one kind of SDK event on the app's side. */
public interface UnicornEventBase<T> {
    void onEvent(T entry, Context context, EventCallback<T> callback);

    /** Called when the user refused the event; true when the app handled that itself. */
    boolean onDenyEvent(Context context, T entry);
}
