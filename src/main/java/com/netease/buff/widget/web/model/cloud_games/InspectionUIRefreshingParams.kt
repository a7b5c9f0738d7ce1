package com.netease.buff.widget.web.model.cloud_games

import com.squareup.moshi.Json

/**
 * What the cloud-inspection page asks of the screen through the JS bridge ("cloud_inspect_api"):
 * whether to show the screen's own controls ([showHUD]), and whether to run or undo the
 * inspection.
 */
data class InspectionUIRefreshingParams(
    @Json(name = "show_hud") val showHUD: Boolean? = null,
    @Json(name = "execute") val execute: Action? = null,
    @Json(name = "restore") val restore: Action? = null
) {

    /** Asked for a step: only [EXECUTE] runs it. */
    enum class Action {
        @Json(name = "execute")
        EXECUTE
    }
}
