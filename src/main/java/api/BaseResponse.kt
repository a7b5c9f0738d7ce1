package api

import com.netease.buff.core.model.config.PromptTextConfig
import com.netease.buff.core.model.config.SecondaryConfirmation
import com.squareup.moshi.Json

/**
 * The envelope every API response shares: `{"code": "OK", "msg": ..., "data": ...}`. A code
 * other than "OK" names the server's error; `msg` or `error` may explain it. The request fills
 * in [handledGlobally] when app-wide handling already dealt with the code.
 */
abstract class BaseResponse {

    @Json(name = "code")
    var code: String = "OK"

    @Json(name = "msg")
    var msg: String? = null

    @Json(name = "error")
    var error: String? = null

    /** A prompt the server asks the app to show. */
    @Json(name = "confirm_entry")
    var confirmEntry: PromptTextConfig? = null

    /** A link to open from an app-wide dialog. */
    @Json(name = "target")
    var target: String? = null

    @Json(name = "target_type")
    var targetType: String? = null

    /** The server asks the user to confirm; the request is then sent again with extra headers. */
    @Json(name = "double_check_entry")
    var secondaryConfirmation: SecondaryConfirmation? = null

    @Json(name = "__android_handled_globally")
    var handledGlobally: Boolean = false

    /** The text to show for this response: msg, else error, else the code itself. */
    val message: String
        get() = msg ?: error ?: code

    val errorMessage: String?
        get() = error

    /**
     * Whether the parsed content holds what the screens need. Responses with data check it.
     */
    open fun isValid(): Boolean = true

    /** Whether the response is one page of a longer list. */
    open fun isPageable(): Boolean = false
}
