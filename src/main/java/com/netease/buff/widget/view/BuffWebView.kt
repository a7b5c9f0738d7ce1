package com.netease.buff.widget.view

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * A web view that can hold work until its page has loaded: [runWhenLoaded] runs a block at once
 * when the page is loaded, else keeps it until [onPageLoaded] (called by the web view client when
 * the page finishes).
 */
class BuffWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    private var loaded = false

    private val pending = mutableListOf<() -> Unit>()

    /** Runs [block] once the page has loaded; at once when it already has. */
    fun runWhenLoaded(block: () -> Unit) {
        if (loaded) block() else pending.add(block)
    }

    /** The page has loaded: runs the blocks that waited for it, in order. */
    fun onPageLoaded() {
        loaded = true
        val blocks = pending.toList()
        pending.clear()
        blocks.forEach { it() }
    }

    override fun loadUrl(url: String) {
        loaded = false
        super.loadUrl(url)
    }
}
