package com.netease.buff.core.activity.tabs

import androidx.fragment.app.Fragment

/**
 * One page of a tabs screen: its fragment, the tab's title and a stable [id] that tells the pager
 * which fragment it already holds for the page.
 */
data class TabPage(val fragment: Fragment, val title: CharSequence, val id: Long)
