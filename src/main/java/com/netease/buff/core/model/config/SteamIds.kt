package com.netease.buff.core.model.config

/** [steamId] without surrounding blanks; null when it is null or blank. */
fun normalizeSteamId(steamId: String?): String? = steamId?.trim()?.takeIf { it.isNotEmpty() }
