package com.netease.buff.core.model.config

import com.netease.buff.core.model.jumper.Entry
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import sv.ValueProvider

/**
 * coolDownSeconds defaults to 0. title, ignoredAction and entry stay null when absent from the
 * JSON.
 */
@JsonClass(generateAdapter = true)
data class PromptTextConfig(
  @Json(name = "id") val id: String = "",
  @Json(name = "message") val message: String = "",
  @Json(name = "title") val title: String? = null,
  @Json(name = "button_cancel") val buttonCancel: String = "",
  @Json(name = "button_noted") val buttonOK: String = "",
  @Json(name = "button_open_url") val buttonEntry: String = "",
  @Json(name = "ignored_action") val ignoredAction: String? = null,
  @Json(name = "cd") val coolDownSeconds: Long = 0,
  @Json(name = "entry") val entry: Entry? = null,
  @Json(name = "toast_on_cd") val toastOnCd: String = "",
  @Json(name = "cancel_cd") val cancelIntervalSeconds: Long = 0,
  @Json(name = "persistent") val isPersistent: Boolean = false
) {

  /**
   * A prompt built in the app: [identifyKey] keys its cool-down, [negativeText] and [positiveText]
   * label the cancel and action buttons, [buttonType] (a [ButtonType] value) is what happens when
   * the prompt is not shown, [countdown] its cool-down in seconds.
   */
  constructor(
    identifyKey: String,
    message: String,
    negativeText: String,
    positiveText: String,
    buttonType: String?,
    countdown: Long
  ) : this(
    id = identifyKey, message = message, buttonCancel = negativeText, buttonEntry = positiveText,
    ignoredAction = buttonType, coolDownSeconds = countdown
  )

  /**
   * A prompt built in the app, as the launch config's texts ([TextConfig]) declare their defaults:
   * [type] keys its cool-down, [content] is its message, [negativeText], [positiveText] and
   * [neutralText] label the cancel, noted and open-[entry] buttons, [negativeType] (a [ButtonType]
   * value) is what happens when the prompt is not shown, [delay] its cool-down in seconds and
   * [toast] the text shown instead while it cools down.
   */
  constructor(
    type: String = "",
    content: String,
    negativeText: String = "",
    positiveText: String = "",
    neutralText: String = "",
    negativeType: String? = null,
    delay: Long = 0,
    entry: Entry? = null,
    title: String? = null,
    toast: String = ""
  ) : this(
    id = type, message = content, title = title, buttonCancel = negativeText, buttonOK = positiveText,
    buttonEntry = neutralText, ignoredAction = negativeType, coolDownSeconds = delay, entry = entry, toastOnCd = toast
  )

  /** The cool-down in seconds: once shown, the prompt is not shown again for this long. */
  val countdown: Long
    get() = coolDownSeconds

  /** A copy with another key, action when not shown, or cool-down. */
  fun copy(identifyKey: String = id, buttonType: String? = ignoredAction, countdown: Long = coolDownSeconds): PromptTextConfig =
    copy(id = identifyKey, ignoredAction = buttonType, coolDownSeconds = countdown)

  enum class ReduceExpireType(override val value: String) : ValueProvider{
    REDUCE_EXPIRE_CONFIRM("reduction_expire_confirm")

  }

  enum class ButtonType (override val value: String): ValueProvider{
    OK("ok"),
    CANCEL("cancel"),
    ENTRY("entry"),
  }

  /**
   * True only when id equals the enum's value, e.g. id "reduction_expire_confirm" matches
   * REDUCE_EXPIRE_CONFIRM.
   */
  fun matchesIdType(idType: ReduceExpireType): Boolean{
    return this.id == idType.value
  }
}
