/*
 * Posts the given extras as a UTF-8 form body to a URL supplied by the caller, returning a basic
 * JSON response.
 */
package pay.settings.request

import ui.dialog.FormEncoder
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest

class FormPostRequest(verifyUrl: String, extras: Map<String, String>?) :
    ApiRequest<BasicJsonResponse>(Method.POST, verifyUrl, body = run {
        val map = mutableMapOf<String, String>()

        /**
         * Null extras encode an empty map, so the body is never null.
         */
        if (extras != null) {
            map.putAll(extras)
        }

        FormEncoder.encode(map).toByteArray(Charsets.UTF_8)
    })
