// Stand-in for the vendor login SDK's entry point (com.netease.loginapi.URSdk): holds the
// registered product configurations; registering the installation gives it an app id, key and login
// token made here, as the stand-in reaches no login service.
package com.netease.loginapi;


import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** The login SDK, bound to the product registered last and to a callback. */
public final class URSdk {
    private static final Map<String, NEConfig> configs = new HashMap<>();
    private static NEConfig current;

    private final NEConfig config;
    private final URSAPICallback callback;

    private URSdk(NEConfig config, URSAPICallback callback) {
        this.config = config;
        this.callback = callback;
    }

    static synchronized void register(NEConfig config) {
        configs.put(config.getProduct(), config);
        current = config;
    }

    /** The configuration registered under product, or null. */
    public static synchronized NEConfig getConfig(String product) {
        return configs.get(product);
    }

    /** Starts building an SDK handle whose requests report to callback. */
    public static Builder customize(URSAPICallback callback) {
        return new Builder(callback);
    }

    /**
     * Registers this installation with the login service: the config gets an app id, key and login
     * token (kept if it has them already) and the callback is told, with the config as result.
     */
    public void requestInitMobApp() {
        if (config.getId() == null) {
            config.setRegistration(UUID.randomUUID().toString().replace("-", ""),
                    UUID.randomUUID().toString().replace("-", ""), UUID.randomUUID().toString().replace("-", ""));
        }
        if (callback != null) callback.onSuccess(URSAPI.INIT_MOB_APP, config, null);
    }

    /** Builds an SDK handle. */
    public static final class Builder {
        private final URSAPICallback callback;

        private Builder(URSAPICallback callback) {
            this.callback = callback;
        }

        /** The handle for the product registered last; throws when none is. */
        public URSdk build() {
            synchronized (URSdk.class) {
                if (current == null) throw new IllegalStateException("NELoginAPIFactory.createAPI was not called");
                return new URSdk(current, callback);
            }
        }
    }
}
