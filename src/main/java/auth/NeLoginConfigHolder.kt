/*
 * Holds a lazily built login SDK configuration: the first read of config runs SdkInitializer,
 * which sets global NEConfig flags, builds a config from the product name and key pair, creates
 * the API with the app context, registers an empty callback and sends the app init request. Every
 * getter except those for product name and keys reads config, so it triggers initialisation if
 * that has not yet run. With the default lazy mode the initializer runs once on success; if it
 * throws, the next read retries. AppContextHolder must hold a context before that first read.
 */
package auth

import appcontext.AppContextHolder
import com.netease.loginapi.NEConfig
import com.netease.loginapi.NELoginAPIFactory
import com.netease.loginapi.URSdk
import com.netease.loginapi.expose.URSAPI
import com.netease.loginapi.expose.URSAPICallback

/**
 * 单例持有 NEConfig 并完成一次性初始化：
 * 1. 配置 NEConfig（productName、证书）
 * 2. 创建 URSAPI
 * 3. 创建自定义回调处理器
 * 4. 调用 requestInitMobApp 完成初始化
 */
object NeLoginConfigHolder {
    private const val productName =  "YOUR_URS_PRODUCT"
    // 服务器公钥
    private val serverPublicKey = "30819f300d06092a864886f70d010101050003818d00308189028181008a40687f922401816c4d76902bb987d0f40c8991831f9e30166237a6b84d4ebbd295c75dbb518407d672852e24deb5114d7fef6ae03d3dedc72b4cf8097ee80c43fb9a2d769956eae0354e932adff3ea22c4d067d8e8aae484a3c3d16abaf1688dc5fe2b68c345ac7d6dcf65d94cadb88edc652fd68a83d75e0ce0469f1be1270203010001"
    // 客户端私钥
    private val clientPrivateKey = "YOUR_URS_CLIENT_PRIVATE_KEY"

    /** 公共访问入口 */
    val config by lazy(SdkInitializer)

    /**
     * Reading config forces the lazy initialisation; its value is discarded.
     */
    fun initConfig(){
        config
    }
    fun  getAppId()=config.id
    fun  getAppKey()=config.key
    fun  getProductName()=productName
    fun  getClientPrivateKey()=clientPrivateKey
    fun  getServerPublicKey()=serverPublicKey
    fun  getToken2(): String? = config.token
    /**
     * 一次性加载 SDK：封装多个步骤，惰性初始化间接调用。
     */
    private object SdkInitializer : () -> NEConfig {
        /**
         * The returned instance is fetched from URSdk by productName, not the local neConfig,
         * after requestInitMobApp has been sent.
         */
        override fun invoke(): NEConfig {
            // 1. 设置 SDK 调试环境
            NEConfig.setDebug(false)
            NEConfig.SDK_DEBUG = false
            // 启用 IPv6
            NEConfig.setUseIpv6(true)
            // 2. 配置 NEConfig
            val neConfig = NEConfig.NEConfigBuilder().apply {
                // 产品名
                product(productName)
                // 设置用于校验服务端的公钥
                ursServerPublicKey(serverPublicKey)
                // 设置用于客户端签名的私钥
                ursClientPrivateKey(clientPrivateKey)
            }.build()
            // 3. 创建 URSAPI
            NELoginAPIFactory.createAPI(AppContextHolder.getContext(), true, neConfig)

            // 4. 创建自定义回调并构建
            val config = URSdk
                .customize(SdkInitCallback())
                .build()

            // 5. 向 URS 后台提交初始化请求
            config.requestInitMobApp()

            // 6. 返回可用的 NEConfig 实例
            return URSdk.getConfig(productName)
        }

        /**
         * URS 自定义回调实现（空实现），传给 URSdk.customize。
         */
        private class SdkInitCallback : URSAPICallback {
            /**
             * Both callbacks discard their arguments, so the init request's outcome does not
             * affect the returned config.
             */
            override fun onSuccess(api: URSAPI, result: Any?, tag: Any?) = Unit
            override fun onError(api: URSAPI, type: Int, code: Int, message: String?, result: Any?, tag: Any?) = Unit
        }
    }
}
