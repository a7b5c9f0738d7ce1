// Stand-in for the vendor login SDK's factory (com.netease.loginapi.NELoginAPIFactory): registers a
// product's configuration with the SDK.
package com.netease.loginapi;

import android.content.Context;

/** Creates the login API of a product. */
public final class NELoginAPIFactory {
    private NELoginAPIFactory() {
    }

    /** Registers config under its product name and makes it the one URSdk works with. */
    public static void createAPI(Context context, boolean useDefaultUI, NEConfig config) {
        URSdk.register(config);
    }
}
