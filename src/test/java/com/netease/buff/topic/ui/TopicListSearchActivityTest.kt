/*
 * Launches the topic search in PICK mode, types "tips", sends the keyboard search action and taps
 * the matching row once the answer shows. Two topics are seeded, so the missing "Skin art" shows
 * the list is filtered by the text. The picked topic must come back as an OK result with its id
 * under "topic id".
 */
package com.netease.buff.topic.ui

import android.app.Activity
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.netease.buff.R
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.findText
import com.netease.buff.testing.rowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import router.TopicRouter
import server.addTopic

/** Searching topics lists those whose title holds the text, and a tap on one picks it. */
@RunWith(RobolectricTestRunner::class)
class TopicListSearchActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun searchListsMatchingTopicsAndATapPicksOne() {
        val tips = api.state.addTopic("csgo", "Trading tips")
        api.state.addTopic("csgo", "Skin art")
        val host = hostScreen()
        // The search is started for a result, so its intent is read from
        // nextStartedActivityForResult rather than nextStartedActivity.
        TopicListSearchActivity.launch(host, TopicRouter.TopicListMode.PICK, "csgo", 3)
        val search = Robolectric.buildActivity(TopicListSearchActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent)
            .setup().get()

        val edit = search.findViewById<EditText>(R.id.editText)
        edit.setText("tips")
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        rowOf(api.awaitText(search, "Trading tips")).performClick()

        assertNull(findText(search, "Skin art"))
        assertEquals(Activity.RESULT_OK, shadowOf(search).resultCode)
        assertEquals(tips.id, shadowOf(search).resultIntent.getStringExtra("topic id"))
    }
}
