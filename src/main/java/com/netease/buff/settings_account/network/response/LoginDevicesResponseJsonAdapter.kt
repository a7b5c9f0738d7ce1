/*
 * Reads and writes LoginDevicesResponse with Moshi. fromJson matches each key against options and
 * stores its value in a local. It then builds the response from the required "data" page and
 * copies the other fields onto it. Each *Set flag separates a key sent as null from a key never
 * sent, so an absent key leaves the value the new object already holds. toJson writes the same
 * nine keys in a fixed order.
 */
package com.netease.buff.settings_account.network.response

import com.netease.buff.core.model.config.PromptTextConfig
import com.netease.buff.core.model.config.SecondaryConfirmation
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class LoginDevicesResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<LoginDevicesResponse>() {
  /**
   * The position of each name is the index selectName returns, so the when branches in fromJson
   * must follow this order: "data" is 0 and "double_check_entry" is 8.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("data", "code", "confirm_entry",
      "target", "target_type", "__android_handled_globally", "error", "msg", "double_check_entry")

  private val pageAdapter: JsonAdapter<LoginDevicesResponse.Page> =
      moshi.adapter(LoginDevicesResponse.Page::class.java, emptySet(), "page")

  private val codeAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "code")

  private val confirmEntryAdapter: JsonAdapter<PromptTextConfig?> =
      moshi.adapter(PromptTextConfig::class.java, emptySet(), "confirmEntry")

  /**
   * This one nullable String adapter serves target, target_type, error and msg.
   */
  private val stringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "globalActionTarget")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "handledGlobally")

  private val secondaryConfirmationAdapter: JsonAdapter<SecondaryConfirmation?> =
      moshi.adapter(SecondaryConfirmation::class.java, emptySet(), "secondaryConfirmation")

  /**
   * Throws if "data" is missing or null, or if "code" or "__android_handled_globally" is present
   * with a null value. If a key appears twice, the later value wins.
   */
  override fun fromJson(reader: JsonReader): LoginDevicesResponse {
    var page: LoginDevicesResponse.Page? = null
    var code: String? = null
    var confirmEntry: PromptTextConfig? = null
    var confirmEntrySet: Boolean = false
    var globalActionTarget: String? = null
    var globalActionTargetSet: Boolean = false
    var globalActionTargetType: String? = null
    var globalActionTargetTypeSet: Boolean = false
    var handledGlobally: Boolean? = null
    var errorMessage: String? = null
    var errorMessageSet: Boolean = false
    var requestMessage: String? = null
    var requestMessageSet: Boolean = false
    var secondaryConfirmation: SecondaryConfirmation? = null
    var secondaryConfirmationSet: Boolean = false

    reader.beginObject()
    loop@ while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 ->
            {
            page = pageAdapter.fromJson(reader) ?: throw unexpectedNull("page", "data", reader)
          }

        1 -> code = codeAdapter.fromJson(reader) ?:
            throw unexpectedNull("code", "code", reader)

        2 -> {
            confirmEntry = confirmEntryAdapter.fromJson(reader)
            confirmEntrySet = true
          }

        3 -> {
            globalActionTarget = stringAdapter.fromJson(reader)
            globalActionTargetSet = true
          }

        4 -> {
            globalActionTargetType = stringAdapter.fromJson(reader)
            globalActionTargetTypeSet = true
          }

        5 ->
            {
            handledGlobally = booleanAdapter.fromJson(reader)
              ?: throw unexpectedNull("handledGlobally",
                  "__android_handled_globally", reader)
          }

        6 -> {
            errorMessage = stringAdapter.fromJson(reader)
            errorMessageSet = true
          }

        7 -> {
            requestMessage = stringAdapter.fromJson(reader)
            requestMessageSet = true
          }

        8 -> {
            secondaryConfirmation = secondaryConfirmationAdapter.fromJson(reader)
            secondaryConfirmationSet = true
          }

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The whole value of an unknown key is skipped, whatever its type, so nested objects
          // under that key are passed over too.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // page is the only constructor argument, so a missing "data" key fails here, after the whole
    // object has been read.
    val result = LoginDevicesResponse(
      page = page ?: throw missingProperty("page", "data", reader)
    ).apply {
      // An explicit null for code was already rejected, so null here means the key was absent, and
      // the object's existing code is kept.
      this.code = code ?: this.code
      // Example: {"data":{…},"msg":null} sets msg to null, while leaving out "msg" keeps the value
      // the object started with.
      if (confirmEntrySet) {
        this.confirmEntry = confirmEntry
      }
      if (globalActionTargetSet) {
        this.target = globalActionTarget
      }
      if (globalActionTargetTypeSet) {
        this.targetType = globalActionTargetType
      }
      this.handledGlobally = handledGlobally ?: this.handledGlobally
      if (errorMessageSet) {
        this.error = errorMessage
      }
      if (requestMessageSet) {
        this.msg = requestMessage
      }
      if (secondaryConfirmationSet) {
        this.secondaryConfirmation = secondaryConfirmation
      }
    }
    return result
  }

  /**
   * A null value throws instead of writing JSON null; the message points callers to nullSafe() for
   * nullable values.
   */
  override fun toJson(writer: JsonWriter, value_: LoginDevicesResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    pageAdapter.toJson(writer, value_.page)
    writer.name("code")
    codeAdapter.toJson(writer, value_.code)
    writer.name("confirm_entry")
    confirmEntryAdapter.toJson(writer, value_.confirmEntry)
    writer.name("target")
    stringAdapter.toJson(writer, value_.target)
    writer.name("target_type")
    stringAdapter.toJson(writer, value_.targetType)
    writer.name("__android_handled_globally")
    booleanAdapter.toJson(writer, value_.handledGlobally)
    writer.name("error")
    stringAdapter.toJson(writer, value_.errorMessage)
    writer.name("msg")
    stringAdapter.toJson(writer, value_.msg)
    writer.name("double_check_entry")
    secondaryConfirmationAdapter.toJson(writer, value_.secondaryConfirmation)
    writer.endObject()
  }

  /**
   * 42 is only the starting capacity of the builder, not a limit on the length of the result.
   */
  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("LoginDevicesResponse").append(')') }
}
