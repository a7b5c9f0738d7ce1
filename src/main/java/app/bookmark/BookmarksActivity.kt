package app.bookmark

import androidx.fragment.app.Fragment
import com.netease.buff.core.activity.list.BaseListActivity

/**
 * The user's bookmarks (the "bookmarks" entry of the user centre and of links), opened on the tab
 * its "tab" extra names ([com.netease.buff.core.model.jumper.BookMarkParams.type]).
 */
class BookmarksActivity : BaseListActivity() {

    override fun createFragment(): Fragment = BookmarksFragment.newInstance(intent.getStringExtra("tab"))
}
