package res

import com.netease.buff.R

/**
 * View ids under the names the code reads them by, joined to the one app `R`.
 */
object IdResources {
    const val text = R.id.text
}
