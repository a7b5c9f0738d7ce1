package com.netease.buff.core.model.config

/**
 * One entry of the launch config's "banned_urls_overall" list
 * ([com.netease.buff.core.model.AppDataConfig]). The app reads none of its fields yet.
 */
class UrlRewriter
