package com.netease.buff.market.network.response

import api.BaseResponse

/** The answer to a like or an unlike: the envelope alone. */
class LikeResponse : BaseResponse()
