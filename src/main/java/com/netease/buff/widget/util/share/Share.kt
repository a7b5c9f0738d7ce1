package com.netease.buff.widget.util.share

import android.app.Activity
import android.content.Intent
import android.view.View

/**
 * Shares a link through the system share sheet (an ACTION_SEND chooser), from the screen that
 * holds the tapped [View].
 */
object Share {

    /**
     * Offers [title], [text] and [url] as plain text to the apps that take it. [source] is what
     * the shared content is filed under (the page or picture kind the caller names); the share
     * sheet does not use it. [imageUrl] is the content's thumbnail, which a text share leaves
     * out.
     */
    @Suppress("UNUSED_PARAMETER")
    fun share(view: View, source: Any?, title: String?, text: String?, imageUrl: String?, url: String?) {
        val context = view.context
        val body = listOfNotNull(title, text, url).filter { it.isNotBlank() }.joinToString("\n")
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, title ?: "")
            .putExtra(Intent.EXTRA_TEXT, body)
        val chooser = Intent.createChooser(send, title)
        // Started from a non-activity context, the chooser needs a task of its own.
        if (context !is Activity) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(chooser)
    }

    /**
     * Shares the link [url] a web page offers, with its [title], [description] and thumbnail
     * [imageUrl]. The share sheet offers every app that takes text, so [platforms] picks none.
     */
    @Suppress("UNUSED_PARAMETER")
    fun show(view: View, source: Any?, title: String?, description: String?, url: String?, imageUrl: String?, platforms: List<String>?) =
        share(view, source, title, description, imageUrl, url)
}
