/*
 * Builds a cross-fade animation from a category, which may be null, plus a title and like count,
 * and starts it at once.
 */
package com.netease.buff.entry

import gc.CrossFadeAnimation
import qe.FilterCategoryWrapper

internal fun crossFade(category: FilterCategoryWrapper?, title: String, likeCount: Int) {
    CrossFadeAnimation(category, title, likeCount).start()
}
