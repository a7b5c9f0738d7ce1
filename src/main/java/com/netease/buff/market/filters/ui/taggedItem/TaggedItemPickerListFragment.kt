package com.netease.buff.market.filters.ui.taggedItem

import app.filter.ui2.TagSearchFragment

/** The list of taggable items shown by the pickers: a tab's items or a search's results. */
typealias TaggedItemPickerListFragment = TagSearchFragment
