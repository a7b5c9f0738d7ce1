package extensions

import android.text.SpannableStringBuilder
import dc.VipType
import level.UserLevel
import utils.appendUserName

/**
 * Appends a user's [nickname], in bold for a member ([vipType] not null), as
 * [utils.appendUserName] does; the activity [level] is not part of the name.
 */
@Suppress("UNUSED_PARAMETER")
fun SpannableStringBuilder.appendUserName(nickname: String?, vipType: VipType?, level: UserLevel?): SpannableStringBuilder =
    appendUserName(nickname, null, vipType)
