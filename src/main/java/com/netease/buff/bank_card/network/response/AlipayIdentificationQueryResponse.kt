/*
 * Parses an identification query result whose raw state string is turned into a QueryState lazily.
 * The response always reports itself valid, so an unmatched state appears only as a null state
 * plus one report.
 */
package com.netease.buff.bank_card.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import cw.Validator

import sv.ValueProvider

import api.BaseResponse

@JsonClass(generateAdapter = true)
data class AlipayIdentificationQueryResponse(@Json(name = "data") val data: Data) : BaseResponse() {

    override fun isValid() = true

    @JsonClass(generateAdapter = true)
    data class Data(@Json(name = "state") val stateString: String) {

        // Reports an unknown state value once, on first access
        private val stateLazy = lazy {
            // This is a linear match on each constant's value: "2" gives SUCCESS, and "9" gives
            // null, which triggers the report.
            QueryState.values().find { currentIt -> currentIt.value == stateString }.also {
                if (it == null) {
                    Validator.report("state", stateString)
                }
            }
        }

        val state by stateLazy
    }

    enum class QueryState(override val value: String) : ValueProvider {
        PENDING("1"),
        SUCCESS("2"),
        TIMEOUT("3");
    }
}
