package ui

/** The tag that a FragmentPagerAdapter gives the fragment of item [id] in the pager with view id [viewId]. */
fun pageTag(viewId: Int, id: Long): String = "android:switcher:$viewId:$id"
