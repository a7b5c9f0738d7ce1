package com.netease.buff.market.network.response

import api.BaseResponse

/**
 * The preview of sending trade offers for orders of one Steam account.
 */
class P2PSendOfferPreviewResponse : BaseResponse()
