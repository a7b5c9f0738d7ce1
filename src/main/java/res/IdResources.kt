package res

import com.netease.buff.R

/**
 * View ids under the names the code reads them by, joined to the one app `R`.
 */
object IdResources {
    /** The Dota 2 wiki home's side list, which its heroes tab reads under this name (`ViewIds.sideList`). */
    const val text = R.id.sideList
}
