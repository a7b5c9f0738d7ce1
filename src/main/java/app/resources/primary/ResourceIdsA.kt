package app.resources.primary

import com.netease.buff.R

/**
 * Colours under the names the code reads them by, joined to the one app `R`.
 */
object ResourceIdsA {
    const val contentPrimary = R.color.content_primary
}
