// Stand-in for the Alipay SDK's environment switch (com.alipay.sdk.app.EnvUtils).
package com.alipay.sdk.app;

/** Which Alipay environment payments go to. */
public final class EnvUtils {

    public enum EnvEnum {
        ONLINE, SANDBOX
    }

    private static EnvEnum env = EnvEnum.ONLINE;

    private EnvUtils() {
    }

    public static synchronized void setEnv(EnvEnum value) {
        env = value;
    }
}
