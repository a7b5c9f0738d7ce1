package topicres

import com.netease.buff.R

/**
 * Drawables under the names the code reads them by, joined to the one app `R`.
 */
object TopicDrawables {
    const val titleIcon = R.drawable.title_icon
    const val topicIcon = R.drawable.topic_icon
}
