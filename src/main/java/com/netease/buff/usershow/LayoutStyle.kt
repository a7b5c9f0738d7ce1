package com.netease.buff.usershow

import com.netease.buff.core.activity.list.ListFragment

/** How a user-show list lays out its shows: one card a row (LIST) or thumbnails in columns (STAGGER). */
typealias LayoutStyle = ListFragment.ListStyle
