// Stand-in for the vendor login SDK's configuration (com.netease.loginapi.NEConfig): the product's
// name and keys, and the app id, key and login token the login service gives this installation.
package com.netease.loginapi;

/** Login SDK configuration of one product. */
public class NEConfig {
    /** Whether the SDK runs against its debug service. */
    public static boolean SDK_DEBUG = false;
    private static boolean debug;
    private static boolean useIpv6;

    private final String product;
    private final String serverPublicKey;
    private final String clientPrivateKey;
    private String id;
    private String key;
    private String token;

    private NEConfig(String product, String serverPublicKey, String clientPrivateKey) {
        this.product = product;
        this.serverPublicKey = serverPublicKey;
        this.clientPrivateKey = clientPrivateKey;
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void setUseIpv6(boolean enabled) {
        useIpv6 = enabled;
    }

    public String getProduct() {
        return product;
    }

    /** App id given by the login service at registration; null before. */
    public String getId() {
        return id;
    }

    /** App key given by the login service at registration; null before. */
    public String getKey() {
        return key;
    }

    /** Token of the login the SDK made (the registration of this installation); null before. */
    public String getToken() {
        return token;
    }

    /** Records the registration of this installation and the token of its login. */
    void setRegistration(String id, String key, String token) {
        this.id = id;
        this.key = key;
        this.token = token;
    }

    /** Builds an NEConfig. */
    public static class NEConfigBuilder {
        private String product;
        private String serverPublicKey;
        private String clientPrivateKey;

        public NEConfigBuilder product(String product) {
            this.product = product;
            return this;
        }

        public NEConfigBuilder ursServerPublicKey(String key) {
            this.serverPublicKey = key;
            return this;
        }

        public NEConfigBuilder ursClientPrivateKey(String key) {
            this.clientPrivateKey = key;
            return this;
        }

        public NEConfig build() {
            return new NEConfig(product, serverPublicKey, clientPrivateKey);
        }
    }
}
