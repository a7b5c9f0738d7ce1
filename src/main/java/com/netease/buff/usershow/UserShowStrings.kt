package com.netease.buff.usershow

import com.netease.buff.R

/**
 * Strings under the names the code reads them by, joined to the one app `R`.
 */
object UserShowStrings {
    const val moreReplies = R.string.more_replies
    const val pass = R.string.pass
    const val pickerHint = R.string.picker_hint
    const val recommend = R.string.recommend
    const val reject = R.string.reject
    const val rejectAgain = R.string.reject_again
    const val reviewTagsTitle = R.string.review_tags_title
    const val unRecommend = R.string.un_recommend
}
