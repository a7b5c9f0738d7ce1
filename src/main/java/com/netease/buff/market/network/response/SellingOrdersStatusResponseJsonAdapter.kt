/*
 * Reads and writes a SellingOrdersStatusResponse as a JSON object, matching each key to a property
 * by its index in options. fromJson collects every value in a local and builds the response from
 * the one required key, "data". It then copies the other values onto it, and the Set flags let an
 * explicit JSON null replace a default while an absent key keeps it. toJson always writes all nine
 * keys in a fixed order. Unknown keys are skipped, so extra server fields do not fail parsing.
 */
package com.netease.buff.market.network.response

import com.netease.buff.core.model.config.PromptTextConfig
import com.netease.buff.core.model.config.SecondaryConfirmation
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

// Generated code by Moshi
internal class SellingOrdersStatusResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SellingOrdersStatusResponse>() {
  /**
   * The position of each name here is the number selectName returns, so this order must match the
   * when branches in fromJson; for example "double_check_entry" is index 7 and fills
   * secondaryConfirmation.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("data", "code", "error", "msg",
      "target_type", "target", "confirm_entry", "double_check_entry",
      "__android_handled_globally")

  private val dataAdapter: JsonAdapter<SellingOrdersStatusResponse.Data> =
      moshi.adapter(SellingOrdersStatusResponse.Data::class.java, emptySet(), "data")

  private val codeAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "code")

  /**
   * One nullable String adapter serves error, msg, target_type and target, both when reading and
   * when writing.
   */
  private val messageAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "message")

  private val confirmEntryAdapter: JsonAdapter<PromptTextConfig?> =
      moshi.adapter(PromptTextConfig::class.java, emptySet(), "confirmEntry")

  private val secondaryConfirmationAdapter: JsonAdapter<SecondaryConfirmation?> =
      moshi.adapter(SecondaryConfirmation::class.java, emptySet(), "secondaryConfirmation")

  /**
   * Backed by the primitive boolean type; a JSON null for this key is rejected in fromJson rather
   * than stored.
   */
  private val handledGloballyAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "handledGlobally")

  /**
   * The capacity 49 is the exact length of the result: 21 characters for "GeneratedJsonAdapter(",
   * 27 for the class name and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("SellingOrdersStatusResponse").append(')') }

  override fun fromJson(reader: JsonReader): SellingOrdersStatusResponse {
    var data: SellingOrdersStatusResponse.Data? = null
    var code: String? = null
    var error: String? = null
    // Each Set flag records that the key appeared even with a null value, which a null local alone
    // cannot tell apart from absence.
    var errorSet = false
    var msg: String? = null
    var msgSet = false
    var targetType: String? = null
    var targetTypeSet = false
    var target: String? = null
    var targetSet = false
    var confirmEntry: PromptTextConfig? = null
    var confirmEntrySet = false
    var secondaryConfirmation: SecondaryConfirmation? = null
    var secondaryConfirmationSet = false
    // No Set flag here or for code: a null local always means the key was missing, since a JSON
    // null for either one throws.
    var handledGlobally: Boolean? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            data = dataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_", "data", reader)
        }
        1 -> {
            code = codeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code", reader)
        }
        2 -> {
            error = messageAdapter.fromJson(reader)
            errorSet = true
        }
        3 -> {
            msg = messageAdapter.fromJson(reader)
            msgSet = true
        }
        4 -> {
            targetType = messageAdapter.fromJson(reader)
            targetTypeSet = true
        }
        5 -> {
            target = messageAdapter.fromJson(reader)
            targetSet = true
        }
        6 -> {
            confirmEntry = confirmEntryAdapter.fromJson(reader)
            confirmEntrySet = true
        }
        7 -> {
            secondaryConfirmation = secondaryConfirmationAdapter.fromJson(reader)
            secondaryConfirmationSet = true
        }
        8 -> {
            handledGlobally = handledGloballyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("handledGlobally", "__android_handled_globally", reader)
        }
        -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only data goes through the constructor, so a missing "data" key fails here, after the whole
    // object has been read.
    val result = SellingOrdersStatusResponse(
        data = data ?: throw Util.missingProperty("data_", "data", reader)
    )
    // Properties outside the constructor keep their defaults unless present in the JSON
    result.code = code ?: result.code
    if (errorSet) {
      // Runs even when error is null, so {"error": null} clears any default value, while omitting
      // the key keeps it.
      result.error = error
    }
    if (msgSet) {
      result.msg = msg
    }
    if (targetTypeSet) {
      result.targetType = targetType
    }
    if (targetSet) {
      result.target = target
    }
    if (confirmEntrySet) {
      result.confirmEntry = confirmEntry
    }
    if (secondaryConfirmationSet) {
      result.secondaryConfirmation = secondaryConfirmation
    }
    result.handledGlobally = handledGlobally ?: result.handledGlobally
    return result
  }

  override fun toJson(writer: JsonWriter, value: SellingOrdersStatusResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    // Every key name is written unconditionally, so the output carries all nine keys listed in
    // options, in the same order.
    writer.beginObject()
    writer.name("data")
    dataAdapter.toJson(writer, value.data)

    writer.name("code")
    codeAdapter.toJson(writer, value.code)

    // The error property is written under "error", matching the key that fromJson reads into it.
    writer.name("error")
    messageAdapter.toJson(writer, value.error)

    writer.name("msg")
    messageAdapter.toJson(writer, value.msg)

    writer.name("target_type")
    messageAdapter.toJson(writer, value.targetType)

    writer.name("target")
    messageAdapter.toJson(writer, value.target)

    writer.name("confirm_entry")
    confirmEntryAdapter.toJson(writer, value.confirmEntry)

    writer.name("double_check_entry")
    secondaryConfirmationAdapter.toJson(writer, value.secondaryConfirmation)

    writer.name("__android_handled_globally")
    handledGloballyAdapter.toJson(writer, value.handledGlobally)
    writer.endObject()
  }
}
