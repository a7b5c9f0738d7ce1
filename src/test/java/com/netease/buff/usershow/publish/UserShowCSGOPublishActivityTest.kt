/*
 * Tests publishing a CS user show end to end against the rule's in-process server.
 * routePublishSecondary on a host fragment starts the publish activity for a result. The Rifle row
 * then starts the goods picker, whose reply is played back by hand. The system image picker is
 * stood in for by a content URI that the shadow content resolver answers with three bytes. After
 * the description is typed and publish is tapped, the server's first user show is checked field by
 * field, and the activity must finish with RESULT_OK.
 */
package com.netease.buff.usershow.publish

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.hostFragment
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.rowOf
import com.netease.buff.testing.signInApp
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import router.UserShowRouter
import server.social

/** Publishing a CS user show: a screenshot, a goods picked for a category and a description reach the server as one show. */
@RunWith(RobolectricTestRunner::class)
class UserShowCSGOPublishActivityTest {

    /**
     * The server state starts with no user shows, so the first one found after publish is this
     * test's show.
     */
    @get:Rule
    val api = ApiServerRule()

    @Test
    fun showWithScreenshotAndCategoryGoodsIsPublished() {
        val me = api.signInApp("Shower")
        // Tags the AK-47 with the rifle group so it is listed under the Rifle category; apply
        // returns the goods itself.
        val rifle = api.state.goods.values.first { it.name.startsWith("AK-47") }.apply { tags["category_group"] = "rifle" }
        val host = hostFragment()
        UserShowRouter.routePublishSecondary(host, null, "csgo", 5)
        val publish = Robolectric.buildActivity(UserShowCSGOPublishActivity::class.java,
            shadowOf(host.requireActivity()).nextStartedActivityForResult.intent).setup().get()

        // The category row opens the goods picker; the goods tapped there fills the row.
        rowOf(api.awaitText(publish, "Rifle")).performClick()
        // The row's click started the picker for a result; its intent opens the picker and is
        // later handed back.
        val pick = shadowOf(publish).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(UserShowPickerActivity::class.java, pick.intent).setup().get()
        rowOf(api.awaitText(picker, rifle.name)).performClick()
        shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        // Once the result is handled, the row reads "Rifle: " followed by the goods name.
        api.awaitText(publish, "Rifle: ${rifle.name}")

        // The screenshot comes from the system's picker.
        publish.findViewById<android.view.View>(R.id.addPhoto).performClick()
        val shot = Uri.parse("content://media/shots/1")
        // Any read of this URI through the activity's content resolver yields the bytes 1, 2, 3.
        shadowOf(publish.contentResolver).registerInputStream(shot, byteArrayOf(1, 2, 3).inputStream())
        // Answers the addPhoto click's pending start with an intent whose data is the registered
        // URI.
        shadowOf(publish).receiveResult(shadowOf(publish).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(shot))
        // Waits until the activity reports a photo file.
        api.awaitMain { idleFor(50); publish.photoFile() }

        publish.findViewById<EditText>(R.id.descriptionInput).setText("My rifle")
        publish.findViewById<android.view.View>(R.id.publish).performClick()

        val show = api.awaitMain { idleFor(50); api.state.social.userShows.values.firstOrNull() }
        assertEquals(me.id, show.authorId)
        assertEquals(listOf(rifle.id), show.goodsIds)
        // SC1 is the key the picker test also passes as hashKey for the Rifle category.
        assertEquals("SC1", show.categoryId)
        assertEquals("My rifle", show.description)
        // The uploaded image must be exactly the three registered bytes.
        assertArrayEquals(byteArrayOf(1, 2, 3), show.image)
        // Waits for finishing before reading the result code.
        api.awaitMain { publish.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(publish).resultCode)
    }
}
