package com.netease.buff.market.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * The adapter of the sealed [PayMethodInfo.ChannelValue], which Moshi can't build by reflection:
 * the server sends a pay channel's value as its id (a string or a number), read as
 * [PayMethodInfo.ChannelValue.Value].
 */
@Suppress("UNUSED_PARAMETER")
class PayMethodInfo_ChannelValueJsonAdapter(moshi: Moshi) : JsonAdapter<PayMethodInfo.ChannelValue>() {

    override fun toString(): String = "GeneratedJsonAdapter(PayMethodInfo.ChannelValue)"

    override fun fromJson(reader: JsonReader): PayMethodInfo.ChannelValue? =
        if (reader.peek() == JsonReader.Token.NULL) reader.nextNull() else PayMethodInfo.ChannelValue.Value(reader.nextString())

    override fun toJson(writer: JsonWriter, value: PayMethodInfo.ChannelValue?) {
        if (value == null) writer.nullValue() else writer.value(value.id)
    }
}
