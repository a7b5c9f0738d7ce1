/*
 * Holds one user-center item parsed by Moshi: type, icon and label are required, and the remaining
 * strings default to empty.
 */
package com.netease.buff.core.model.config

import com.netease.buff.core.model.jumper.Entry
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import launcher.EntryLauncher
import ue.UniqueIdentifiable

@JsonClass(generateAdapter = true)
data class UserCenterEntry(
    @Json(name = "type") val type: String,
    @Json(name = "icon") val iconUrl: String,
    @Json(name = "label") val label: String,
    @Json(name = "app_id") val appId: String = "",
    @Json(name = "badge") val badge: String = "",
    @Json(name = "badge_id") val badgeId: String? = null,
    @Json(name = "param") val param: String = "",
    @Json(name = "url") val url: String = "",
    @Json(name = "title") val title: String = "",
    @Json(name = "min_version") val minVersion: Int? = null,
    @Json(name = "max_version") val maxVersion: Int? = null,
    @Json(name = "tag") val tag: String? = null,
    @Json(name = "experiment") val experiment: String? = null
): UniqueIdentifiable {

    /**
     * Every parsed entry counts as valid; launchability is checked separately by isAvailable.
     */
    override fun isValid(): Boolean = true

    /**
     * Only type, appId, param, url and title reach the Entry; icon, label, badge and version
     * bounds are dropped.
     */
    fun toEntry() = Entry(type, appId, params = param, url = url, title = title)

    /** Whether this app version can open the entry. */
    fun isAvailable(): Boolean = EntryLauncher.canLaunch(toEntry())

}
