package base

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A screen is told each time it shows and each time the user comes back to it, and it starts
 * screens for the routers with or without waiting for a result.
 */
@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {

    class CountingActivity : BaseActivity() {
        var shows = 0
        var returns = 0
        override fun onPageShow() {
            shows++
        }
        override fun onReResume() {
            returns++
        }
    }

    @Test
    fun comingBackIsReportedButTheFirstShowIsNot() {
        val controller = Robolectric.buildActivity(CountingActivity::class.java).setup()
        val activity = controller.get()
        assertEquals(1, activity.shows)
        assertEquals(0, activity.returns)

        controller.pause().stop().restart().start().resume()

        assertEquals(2, activity.shows)
        assertEquals(1, activity.returns)
    }

    @Test
    fun aRequestCodeAsksForAResult() {
        val activity = Robolectric.buildActivity(CountingActivity::class.java).setup().get()
        val target = Intent(Intent.ACTION_VIEW)

        val shadow = shadowOf(activity)

        // Without a request code the screen starts with no result expected (request code -1).
        activity.startLaunchableActivity(target, null)
        val plain = shadow.nextStartedActivityForResult
        assertEquals(target, plain.intent)
        assertEquals(-1, plain.requestCode)

        activity.startLaunchableActivity(target, 7)
        assertEquals(7, shadow.nextStartedActivityForResult.requestCode)
    }
}
