package com.netease.buff.discovery.wiki.dota2.home

import android.view.View
import app.ui2.ScrollToTop

/** Makes this view the go-top button of [page]: a tap sends the page to its top. */
internal fun View.attach(page: ScrollToTop) {
    setOnClickListener { page.goTop() }
}
