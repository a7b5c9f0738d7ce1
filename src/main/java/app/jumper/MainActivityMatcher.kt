/*
 * Matches an activity when it is a MainActivity instance, including subclasses.
 */
package app.jumper

import android.app.Activity
import app.activity.ActivityMatcher
import com.netease.buff.entry.MainActivity

/**
 * 匹配 [MainActivity]
 */
class MainActivityMatcher : ActivityMatcher {
    override fun matches(activity: Activity) = activity is MainActivity
}
