// Stand-in for the vendor login SDK's callback (com.netease.loginapi.expose.URSAPICallback).
package com.netease.loginapi.expose;

/** Told how a login SDK request ended. */
public interface URSAPICallback {
    void onSuccess(URSAPI api, Object result, Object tag);

    void onError(URSAPI api, int type, int code, String message, Object result, Object tag);
}
