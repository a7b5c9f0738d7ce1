package page

import android.app.Activity

/** Tells whether a page may show something, given the pages that are left out. */
interface PageMatcher {

    /** True when [activity] is none of [excludedPages]. */
    fun match(activity: Activity, excludedPages: List<PageRule>?): Boolean

    /** Leaves out exactly the pages named by the rules. */
    object Default : PageMatcher {
        override fun match(activity: Activity, excludedPages: List<PageRule>?): Boolean =
            excludedPages.orEmpty().none { it.matches(activity) }
    }
}
