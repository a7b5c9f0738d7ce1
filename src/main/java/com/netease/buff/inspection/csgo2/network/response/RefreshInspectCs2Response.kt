package com.netease.buff.inspection.csgo2.network.response

import api.BaseResponse

/** The answer to refreshing the inspection state of an asset (`/api/market/csgo_asset/refresh_state_cs2`); only its code matters. */
class RefreshInspectCs2Response : BaseResponse()
