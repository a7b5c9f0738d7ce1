package examples

import com.netease.buff.core.model.config.RealNameVerifyConfig

/**
 * The example picture of an Alipay real-name page, from the launch config; empty when the config
 * names none.
 */
fun alipayExampleImageUrl(config: RealNameVerifyConfig?): String = config?.alipayExampleImageUrl.orEmpty()

/**
 * The example picture of an ID card, from the launch config; empty when the config names none.
 */
fun idCardExampleImageUrl(config: RealNameVerifyConfig?): String = config?.idCardExampleImageUrl.orEmpty()
