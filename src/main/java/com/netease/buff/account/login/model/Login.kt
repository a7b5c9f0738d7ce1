package com.netease.buff.account.login.model

import api.BaseResponse
import com.netease.buff.account.model.User
import com.netease.buff.core.model.jumper.Entry
import com.squareup.moshi.Json

/**
 * The answer to a login: the user's id and session, and what to show next (a link to open, or the
 * invite-code step for a new user).
 */
data class Login(@Json(name = "data") val data: Data) : BaseResponse() {

    data class Data(
        @Json(name = "user_id") val userId: String,
        @Json(name = "session_token") val sessionToken: String,
        @Json(name = "user") val user: User? = null,
        @Json(name = "entry") val entry: Entry? = null,
        @Json(name = "need_fill_invite_code") val needFillInviteCode: Boolean? = null
    )

    override fun isValid(): Boolean = data.userId.isNotEmpty() && data.sessionToken.isNotEmpty()
}
