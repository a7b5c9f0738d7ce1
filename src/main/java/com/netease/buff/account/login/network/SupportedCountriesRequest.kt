package com.netease.buff.account.login.network

import app.endpoints.ApiEndpoints
import com.netease.buff.account.login.model.SupportedCountriesResponse
import com.netease.buff.core.network.ApiRequest

/** Lists the countries and regions the login accepts mobile numbers of. */
class SupportedCountriesRequest : ApiRequest<SupportedCountriesResponse>(Method.GET, ApiEndpoints.supportedCountry())
