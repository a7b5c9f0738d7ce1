/*
 * Looks up card details with a GET to the v2 card info URL, passing the card number as
 * card_number.
 */
package app.bankcard.request

import asset.api.AssetApiUrls
import com.netease.buff.bank_card.network.response.BankCardInfoResponse
import com.netease.buff.core.network.ApiRequest
import http.NameValuePair

class BankCardInfoRequest(cardNumber: String) : ApiRequest<BankCardInfoResponse>(Method.GET, AssetApiUrls.cardInfoV2Url(), arrayOf(NameValuePair("card_number", cardNumber)))
