/*
 * Posts a reviewer's verdict on one user show as a form-encoded body that holds the show's id and
 * the verdict's wire value.
 */
package request

import com.netease.buff.core.ApiUrlBuilder
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest
import ui.dialog.FormEncoder

/** A reviewer's verdict [action] on the user show [userShowId]. */
class UserShowReviewRequest(
    userShowId: String,
    action: Action
) : ApiRequest<BasicJsonResponse>(
    method = Method.POST,
    url = ApiUrlBuilder.buildUrl("/api/user_show/review"),
    body = FormEncoder.encodeForm(mapOf("id" to userShowId, "action" to action.value)).toByteArray(),
) {

    /**
     * Each constant's value is sent as the form's "action" field, so UN_RECOMMEND goes out as
     * "unrecommend".
     */
    enum class Action(val value: String) {
        PASS("pass"),
        REJECT("reject"),
        RECOMMEND("recommend"),
        UN_RECOMMEND("unrecommend"),
    }
}
