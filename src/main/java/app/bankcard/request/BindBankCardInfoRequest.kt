/*
 * Requests card info with a GET that carries card_number and adds amount only when a non-empty
 * amount is given.
 */
package app.bankcard.request

import asset.api.AssetApiUrls
import com.netease.buff.bank_card.network.response.BindBankCardInfoResponse
import com.netease.buff.core.network.ApiRequest
import http.NameValuePair

class BindBankCardInfoRequest(cardNumber: String, amount: String? = null) : ApiRequest<BindBankCardInfoResponse>(Method.GET, AssetApiUrls.cardInfoUrl(), buildPairs(cardNumber, amount)) {

    companion object {
        private fun buildPairs(cardNumber: String, amount: String?): Array<NameValuePair> {
            val pairs = mutableListOf(NameValuePair("card_number", cardNumber))
            // Both null and "" skip amount. For example, amount = "" leaves only card_number in
            // the query, while amount = "100" adds amount=100 as well.
            if (amount?.isNotEmpty() == true) {
                pairs += NameValuePair("amount", amount)
            }
            return pairs.toTypedArray()
        }
    }
}
