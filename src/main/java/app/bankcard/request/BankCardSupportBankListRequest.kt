/*
 * Fetches the supported banks with a GET to the support banks URL that carries no parameters.
 */
package app.bankcard.request

import asset.api.AssetApiUrls
import com.netease.buff.bank_card.network.response.BankCardSupportBankListResponse
import com.netease.buff.core.network.ApiRequest

class BankCardSupportBankListRequest : ApiRequest<BankCardSupportBankListResponse>(Method.GET, AssetApiUrls.supportBanksUrl())
