package span

import android.text.style.ClickableSpan
import android.view.View
import com.netease.buff.core.model.jumper.Entry
import extensions.findLaunchable

/**
 * A link in a message: a tap opens [url] as an entry, in the app page it maps to or else in the
 * web page titled [text].
 */
class LinkSpan(val url: String, val text: String) : ClickableSpan() {

    override fun onClick(widget: View) {
        Entry(type = Entry.Type.WEB.value, url = url, title = text).launch(widget.context.findLaunchable())
    }
}
