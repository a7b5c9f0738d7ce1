package res

import com.netease.buff.R

/**
 * Strings under the names the code reads them by, joined to the one app `R`.
 */
object OrderTextRes {
    const val confirm = R.string.confirm
    const val deliverAction = R.string.deliver_action
    const val replacementAction = R.string.replacement_action
}
