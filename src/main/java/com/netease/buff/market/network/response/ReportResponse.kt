package com.netease.buff.market.network.response

import api.BaseResponse

/**
 * The answer to a report; the caller reads only its code and message.
 */
class ReportResponse : BaseResponse()
