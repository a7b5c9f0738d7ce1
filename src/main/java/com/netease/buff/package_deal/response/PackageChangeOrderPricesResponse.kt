package com.netease.buff.package_deal.response

import api.BaseResponse

/**
 * The answer to a package price change (`/api/market/bundle_inventory/change`): [codes] maps each
 * package listing whose price could not be changed to the server's error code.
 */
@com.squareup.moshi.JsonClass(generateAdapter = true)
class PackageChangeOrderPricesResponse(val codes: Map<String, String>) : BaseResponse()
