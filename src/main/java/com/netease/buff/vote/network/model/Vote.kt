package com.netease.buff.vote.network.model

import com.squareup.moshi.Json

/** The vote attached to a topic post, as the server sends it. */
data class Vote(@Json(name = "id") val id: String? = null)
