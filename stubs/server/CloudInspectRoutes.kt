/*
 * Stand-in for the app's web site: the 3D (cloud) inspection page of an asset the user had
 * inspected (`/market/csgo_inspect/3d`). The page drives the app's screen through the JS bridge
 * ("cloud_inspect_api"): its button runs the inspection with the screen's controls hidden, and
 * its back button restores the screen.
 */
package server

object CloudInspectRoutes {

    /** The page's script: asks the bridge for a token by prompt, then calls the api with [params]. */
    private const val SCRIPT = "<script>function inspect(params){var token='t'+Date.now();" +
        "prompt(JSON.stringify({token:token,api:'cloud_inspect_api'}));" +
        "return WebInterface.call(token,JSON.stringify({api:'cloud_inspect_api',params:params}));}</script>"

    fun installCloudInspect(table: RouteTable) {
        table.get("/market/csgo_inspect/3d", signedIn { call, state, user ->
            val inspection = state.cs2Inspections.values.firstOrNull {
                it.ownerId == user.id && it.assetId == call.param("assetid") && it.goodsId == call.param("classid")
            } ?: return@signedIn Answers.page("3D inspection", "<p>No inspection of this item.</p>")
            val name = Answers.html(state.goods.getValue(inspection.goodsId).name)
            if (inspection.state != Cs2Inspection.INSPECTED) {
                return@signedIn Answers.page("3D inspection", "<h1>$name</h1><p>The inspection is not ready.</p>")
            }
            Answers.page("3D inspection", "$SCRIPT<h1>$name</h1><img src=\"${Answers.html(inspection.imageUrl ?: "")}\">" +
                "<button onclick=\"inspect({show_hud:false,execute:'execute'})\">Inspect in 3D</button>" +
                "<button onclick=\"inspect({show_hud:true,restore:'execute'})\">Back</button>")
        })
    }
}
