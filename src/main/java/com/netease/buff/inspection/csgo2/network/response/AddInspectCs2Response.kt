package com.netease.buff.inspection.csgo2.network.response

import api.BaseResponse

/** The answer to asking for a CS2 inspection of an asset (`/api/market/add_cs2_inspect`); only its code matters. */
class AddInspectCs2Response : BaseResponse()
