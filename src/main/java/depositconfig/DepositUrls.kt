package depositconfig

import com.netease.buff.core.ApiUrlBuilder

/**
 * The web pages of the deposit screen.
 */
object DepositUrls {

    val helpUrl: String
        get() = ApiUrlBuilder.buildUrl("/m/help#N_deposit")
}
