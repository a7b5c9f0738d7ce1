package com.netease.buff.widget.web.model

import com.squareup.moshi.Json

/**
 * A web page's request to sign in ("login"): the page function [successScript] runs once the user
 * is signed in, [fallbackScript] when the login is left; with [waitForPage] the fallback waits for
 * the page to finish loading.
 */
data class LoginCallback(
    @Json(name = "success") val successScript: String? = null,
    @Json(name = "fallback") val fallbackScript: String? = null,
    @Json(name = "wait_for_page") val waitForPage: Boolean = false
)
