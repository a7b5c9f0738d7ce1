// Stand-in for the customer-service SDK's request callback (com.qiyukf.nimlib.sdk.RequestCallback).
package com.qiyukf.nimlib.sdk;

/** Told how a request to the customer-service SDK ended. */
public interface RequestCallback<T> {
    void onSuccess(T param);

    /** The request was refused, with the SDK's code. */
    void onFailed(int code);

    void onException(Throwable exception);
}
