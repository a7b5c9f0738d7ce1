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
  @Json(name = "toast_on_cd") val toastOnCd: String = ""
) {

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
