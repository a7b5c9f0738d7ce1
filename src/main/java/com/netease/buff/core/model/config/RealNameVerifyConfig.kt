package com.netease.buff.core.model.config

/**
 * The "real_name_verify_config" block of the launch config
 * ([com.netease.buff.core.model.AppDataConfig]). The app reads none of its fields yet.
 */
class RealNameVerifyConfig
