// Stand-in for the customer-service SDK's event callback (com.qiyukf.unicorn.api.event).
package com.qiyukf.unicorn.api.event;

/** Told by an app event handler that it has handled an event. */
public interface EventCallback<T> {
    void onProcessEventSuccess(T entry);
}
