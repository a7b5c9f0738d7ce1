/*
 * Registers a picture's bytes with a goods on the image search routes. It then opens the camera
 * screen on its search tab the way the router builds it, picks the picture and checks the listed
 * goods or the empty message. Each test first grants the signed-in user the search on the server.
 * The CAMERA permission is granted before the camera screen starts.
 */
package search

import android.Manifest
import android.app.Activity
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.netease.buff.R
import com.netease.buff.account.network.UserRequest
import com.netease.buff.core.network.OkResult
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.answerPicker
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.qrPicture
import com.netease.buff.testing.shownCards
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import router.CameraPreviewRouter
import server.ImageSearchRoutes

/** A picture picked on the camera screen's search tab is uploaded and searched: the goods it shows and goods of the same kind are listed, or that nothing was found. */
@RunWith(RobolectricTestRunner::class)
class ImageSearchTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun signOut() = signOutApp()

    @Test
    fun aPickedPictureListsItsGoodsAndSimilarOnes() {
        allowSearch()
        val redline = api.state.goods.values.first { it.name.startsWith("AK-47 | Redline") }
        val vulcan = api.state.addGoods("csgo", "AK-47 | Vulcan (Factory New)", steamPrice = "1200.00")
        val picture = qrPicture("a photo of a rifle")
        // Ties these exact picture bytes to the Redline goods; the cat picture in the other test
        // is not registered.
        ImageSearchRoutes.addPicture(api.state, picture.readBytes(), redline.id)

        val camera = searchWith(picture)
        api.awaitText(camera, "Items in the picture")
        api.awaitText(camera, "Similar goods")
        // Waits until at least two cards are shown; the expected order is the pictured goods, then
        // the added Vulcan.
        val names = api.awaitMain { idleFor(50); shownCards(camera.window.decorView).map { it.nameText.toString() }.takeIf { it.size >= 2 } }
        assertEquals(listOf(redline.name, vulcan.name), names)
    }

    @Test
    fun aPictureOfNothingKnownFindsNothing() {
        allowSearch()
        val camera = searchWith(qrPicture("a photo of a cat"))
        api.awaitText(camera, "Nothing found in this picture")
        assertTrue(shownCards(camera.window.decorView).isEmpty())
    }

    /** Signs a user in whom the server lets search by picture. */
    private fun allowSearch() {
        val user = api.signInApp()
        ImageSearchRoutes.of(api.state).allowedUsers += user.id
        // The user request must succeed after the grant before the camera screen is used.
        assertTrue(api.execute(UserRequest()) is OkResult)
    }

    /** Opens the camera screen on its search tab, as the search bar's camera button does, and picks [picture] there. */
    private fun searchWith(picture: java.io.File): Activity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val intent = CameraPreviewRouter.createIntent(hostScreen(), CameraPreviewRouter.EnterPage.SEARCH)
        // The activity class is taken from the router's intent, so the test builds whichever
        // screen the router targets.
        @Suppress("UNCHECKED_CAST")
        val camera = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
            .setup().get() as FragmentActivity
        val search = api.awaitMain {
            idleFor(100)
            // Only a resumed SearchFragment with a view is accepted, since its pickImage button is
            // clicked next.
            camera.supportFragmentManager.fragments.filterIsInstance<SearchFragment>().firstOrNull { it.isResumed && it.view != null }
        }
        idleFor(600)
        search.requireView().findViewById<View>(R.id.pickImage).performClick()
        // Answers the picker that the click opened with picture.
        answerPicker(camera, picture)
        return camera
    }
}
