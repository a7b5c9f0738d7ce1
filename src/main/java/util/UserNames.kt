package util

import android.content.res.Resources
import android.text.SpannableStringBuilder
import dc.UserActiveLevel
import dc.VipType
import extensions.appendSpan
import utils.appendUserName

/**
 * Appends a user's [nickname] as [utils.appendUserName] does (bold for a member, [vipType] not
 * null), then the badge of the user's activity [level] when there is one.
 */
fun SpannableStringBuilder.appendUserName(nickname: String?, level: UserActiveLevel?, vipType: VipType?): SpannableStringBuilder {
    appendUserName(nickname, null, vipType)
    if (level != null) {
        appendSpan(" ")
        // The "X" is a placeholder that the level's badge draws over.
        appendSpan("X", level.createSpan(Resources.getSystem()))
    }
    return this
}
