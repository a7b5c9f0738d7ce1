package coreres

import com.netease.buff.R

/**
 * Colours under the names the code reads them by, joined to the one app `R`.
 */
object CoreColors {
    const val highlight = R.color.highlight
}
