package com.netease.buff.core.model

import api.BaseResponse

/**
 * A response read for its envelope only (code and messages), for calls whose data nobody uses.
 */
open class BasicJsonResponse : BaseResponse()
