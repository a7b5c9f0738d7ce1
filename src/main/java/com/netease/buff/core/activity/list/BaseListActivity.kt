package com.netease.buff.core.activity.list

import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.netease.buff.R
import com.netease.buff.core.BuffActivity

/**
 * An activity that shows one fragment (usually a [ListFragment]) filling the screen. The fragment
 * is made by [createFragment] the first time; after a recreation the restored one is kept.
 */
abstract class BaseListActivity : BuffActivity() {

    /** The fragment this activity shows. */
    abstract fun createFragment(): Fragment

    /** The tag the fragment is added under. */
    open fun getFragmentTag(): String = FRAGMENT_TAG

    /** The fragment shown, once added. */
    val currentFragment: Fragment?
        get() = supportFragmentManager.findFragmentByTag(getFragmentTag())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        container.id = R.id.list_activity_container
        setContentView(container)
        if (currentFragment == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.list_activity_container, createFragment(), getFragmentTag())
                .commitNow()
        }
    }

    companion object {
        const val FRAGMENT_TAG = "list_activity_fragment"
    }
}
