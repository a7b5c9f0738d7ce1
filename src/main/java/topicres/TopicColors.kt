package topicres

import com.netease.buff.R

/**
 * Colours under the names the code reads them by, joined to the one app `R`.
 */
object TopicColors {
    const val editBarBackground = R.color.edit_bar_background
    const val highlight = R.color.highlight
    const val original_topic = R.color.original_topic
    const val placeholder = R.color.placeholder
    const val text = R.color.text
}
