package com.netease.buff.core.activity.list

import android.os.Bundle
import android.widget.TextView
import com.netease.buff.core.BaseFragment
import com.netease.buff.core.BuffActivity
import com.netease.buff.databinding.ListActivityPanelBinding

/**
 * A panel screen: a header with a title ([titleRes], shown when [shouldShowTitle]) and an action
 * text ([titleView], hidden until a subclass shows it, e.g. as a confirm button), above the
 * fragment of [getFragment]. The fragment may size the panel to its content through
 * [updateContentHeight].
 */
abstract class ListActivity : BuffActivity() {

    /** Whether the header shows the title text. */
    open var shouldShowTitle: Boolean = true

    /** The title's string resource; 0 for none. */
    open val titleRes: Int = 0

    /** The fragment shown under the header, added once. */
    open fun getFragment(): BaseFragment? = null

    private lateinit var panelBinding: ListActivityPanelBinding

    /** The action text at the end of the header. */
    val titleView: TextView
        get() = panelBinding.listActivityAction

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        panelBinding = ListActivityPanelBinding.inflate(layoutInflater)
        setContentView(panelBinding.root)
        if (shouldShowTitle && titleRes != 0) {
            panelBinding.listActivityTitle.setText(titleRes)
        }
        if (savedInstanceState == null) {
            getFragment()?.let {
                supportFragmentManager.beginTransaction()
                    .add(panelBinding.listActivityContent.id, it, FRAGMENT_TAG)
                    .commitNow()
            }
        }
    }

    /** Gives the content [height] pixels, the height its fragment measured for itself. */
    fun updateContentHeight(height: Int) {
        val content = panelBinding.listActivityContent
        content.layoutParams = content.layoutParams.apply { this.height = height }
    }

    companion object {
        const val FRAGMENT_TAG = "list_activity_fragment"
    }
}
