package utils

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import dc.VipType

/**
 * Appends a user's name: the viewer's [remark] for the user when there is one, else [nickname]. A
 * member ([vipType] not null) has the name in bold.
 */
fun SpannableStringBuilder.appendUserName(nickname: String?, remark: String?, vipType: VipType?): SpannableStringBuilder {
    val name = remark?.takeIf { it.isNotBlank() } ?: nickname.orEmpty()
    return appendStyled(name, if (vipType != null) StyleSpan(Typeface.BOLD) else null)
}
