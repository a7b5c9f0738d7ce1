package com.netease.buff.core.model.config

/**
 * The "inspection" block of the launch config ([com.netease.buff.core.model.AppDataConfig]). The
 * app reads none of its fields yet.
 */
class InspectionConfig
