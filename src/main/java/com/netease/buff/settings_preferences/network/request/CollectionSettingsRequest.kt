package com.netease.buff.settings_preferences.network.request

import app.endpoints.ApiEndpoints
import com.netease.buff.core.network.ApiRequest
import com.netease.buff.settings_preferences.network.response.CollectionSettingsResponse

/** Fetches the user's receiving-account settings. */
class CollectionSettingsRequest : ApiRequest<CollectionSettingsResponse>(Method.GET, ApiEndpoints.collectionSettings(), null)
