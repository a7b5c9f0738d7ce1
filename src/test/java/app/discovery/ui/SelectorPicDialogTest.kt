/*
 * Opens the post editor, adds one picture through the picker, opens the dialog of picked pictures
 * from the count text, and deletes the picture there. The picked pictures live in
 * PicUploadManager, which outlives the activity. That is why tearDown clears it; otherwise the
 * next test would start with this test's picture.
 */
package app.discovery.ui

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.answerPicker
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.qrPicture
import com.netease.buff.testing.shownViews
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import com.netease.buff.topic.ui.TopicPostPublishActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import service.PicUploadManager

/** In the post editor, tapping the picture count opens the picked pictures; dropping one there takes it out of the post. */
@RunWith(RobolectricTestRunner::class)
class SelectorPicDialogTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() {
        PicUploadManager.clear()
        signOutApp()
    }

    @Test
    fun pictureCountOpensThePickedPicturesAndDropsOne() {
        api.signInApp("Writer")
        val host = hostScreen()
        TopicPostPublishActivity.launch(host)
        // launch only records the start intent on the host, so the editor is built from that
        // intent here by hand.
        val editor = Robolectric.buildActivity(TopicPostPublishActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // Gives the editor's startup work time to settle before the add button is tapped.
        idleFor(1_000)

        editor.findViewById<android.view.View>(R.id.addPicture).performClick()
        answerPicker(editor, qrPicture("a picture"))
        idleFor(100)
        val summary = editor.findViewById<TextView>(R.id.picturesSummary)
        assertEquals("1 / 18", summary.text.toString())

        summary.performClick()
        idleFor(100)
        // The cast fails the test if the latest dialog is of another type.
        val dialog = ShadowDialog.getLatestDialog() as SelectorPicDialog
        // single() also asserts that the dialog shows exactly one list.
        val list = shownViews(dialog.window!!.decorView, RecyclerView::class.java).single()
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("1 selected", dialog.findViewById<TextView>(R.id.title)!!.text.toString())

        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.delete).performClick()
        idleFor(100)

        // The deletion reaches the shared manager, the dialog closes, and the summary text goes
        // blank.
        assertEquals(emptyList<Any>(), PicUploadManager.pics.value)
        assertFalse(dialog.isShowing)
        assertEquals("", summary.text.toString())
    }
}
