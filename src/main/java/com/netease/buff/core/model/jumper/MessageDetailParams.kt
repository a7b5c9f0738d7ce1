/*
 * Pairs a message id with a type string, both required when decoding. isValid passes each string
 * to Validator.checkString.
 */
package com.netease.buff.core.model.jumper

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import cw.Validator
import sv.ValueProvider
import ue.UniqueIdentifiable

@JsonClass(generateAdapter = true)
data class MessageDetailParams(
    /** 消息id */
    @Json(name = "id")
    val id: String,
    /** 消息类型 系统消息/社交消息/交易消息 */
    @Json(name = "type")
    val type: String
) : UniqueIdentifiable {

    /**
     * This is computed once at construction. A type that matches no value, such as "promo", leaves
     * it null, and isValid does not consult it.
     */
    val messageType: MessageType? = MessageType.values().firstOrNull { it.value == type }

    override fun isValid() = Validator.checkString("id", id) && Validator.checkString("type", type)

    enum class MessageType(override val value: String) : ValueProvider {
        SOCIAL("social"), SYSTEM("system"), TRADE("trade");
    }
}
