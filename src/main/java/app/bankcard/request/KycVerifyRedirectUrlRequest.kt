/*
 * Asks for a KYC verify redirect URL with a POST to the zignsec URL that passes no postBody or
 * params.
 */
package app.bankcard.request

import asset.api.AssetApiUrls
import com.netease.buff.bank_card.network.response.KycVerifyRedirectUrlResponse
import com.netease.buff.core.network.ApiRequest

class KycVerifyRedirectUrlRequest : ApiRequest<KycVerifyRedirectUrlResponse>(Method.POST, AssetApiUrls.zignsecUrl())
