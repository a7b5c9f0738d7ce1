package res

import com.netease.buff.R

/**
 * Layouts under the names the code reads them by, joined to the one app `R`.
 */
object Layouts {
    const val filterDropChoice = R.layout.filter_drop_choice
}
