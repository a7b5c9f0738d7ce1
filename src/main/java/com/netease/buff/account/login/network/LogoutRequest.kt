package com.netease.buff.account.login.network

import app.endpoints.ApiEndpoints
import com.netease.buff.core.model.BasicJsonResponse
import com.netease.buff.core.network.ApiRequest

/**
 * Ends the session [sessionId] on the server: sent at a log-out, whose account is then no longer
 * the current one, so the session is named instead of taken from the current account.
 */
class LogoutRequest(sessionId: String) : ApiRequest<BasicJsonResponse>(
    Method.POST, ApiEndpoints.logout(), sessionIdOverride = sessionId
)
