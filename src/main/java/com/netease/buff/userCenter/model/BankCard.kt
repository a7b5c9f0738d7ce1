/*
 * Holds one bank card parsed from JSON by a Moshi-generated adapter; keys the JSON omits fall back
 * to the Kotlin defaults shown, and the card counts as valid only when id, bank name and number
 * each pass their Validator check.
 */
package com.netease.buff.userCenter.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import cw.Identifiable
import cw.Validator
import v7.BaseModel
import ue.UniqueIdentifiable

@JsonClass(generateAdapter = true)
data class BankCard(@Json(name = "id") val id: String,
                    @Json(name = "bank_id") val bankId: String,
                    @Json(name = "bank_name") val bankName: String,
                    @Json(name = "mobile") val mobile: String,
                    @Json(name = "number") val number: String,
                    @Json(name = "type_text") val typeText: String,
                    @Json(name = "arrive_time") val arrivalTimeText: String? = "",
                    @Json(name = "need_verify") val needVerify: Boolean = false,
                    @Json(name = "icon") val icon: String? = null,
                    @Json(name = "withdrawable") val withdrawable: Boolean? = null,
                    @Json(name = "card_type") val cardType: CardType? = null) : BaseModel(), UniqueIdentifiable, PaymentAccount {

    enum class CardType(override val id: String): Identifiable<String> {
        @Json(name = "credit") CREDIT("credit"),
        @Json(name = "debit") DEBIT("debit")
    }

    /**
     * The && chain stops at the first failing field.
     */
    override fun isValid() = Validator.validate("id", id) && Validator.validate("bank_name", bankName) && Validator.validate("number", number)

    /**
     * Strips only leading asterisks: "****1234" becomes "1234", "12**34" is unchanged, and an
     * all-asterisk number yields "".
     */
    val numberWithoutAsterisks: String
        get() = number.replace("^\\**".toRegex(), "")
}
