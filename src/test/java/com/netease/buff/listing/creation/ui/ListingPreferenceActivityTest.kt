package com.netease.buff.listing.creation.ui

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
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
import server.RentPreferenceRoutes
import java.time.Duration

/** The listing preferences show the user's saved rent days; a new number of days is saved on the server, one out of range as the most allowed. */
@RunWith(RobolectricTestRunner::class)
class ListingPreferenceActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun changedRentDaysAreSaved() {
        val (preference, days) = openWithRentDays(12)
        days.setText("20")
        api.awaitMain { idle(); preference.rentDays?.takeIf { it == 20 } }
        assertEquals("20", days.text.toString())
    }

    @Test
    fun daysOutOfRangeBecomeTheMostAllowed() {
        val (preference, days) = openWithRentDays(12)
        days.setText("400")
        val most = RentPreferenceRoutes.MAX_RENT_DAYS
        api.awaitMain { idle(); preference.rentDays?.takeIf { it == most } }
        assertEquals(most.toString(), days.text.toString())
    }

    /** Opens the preferences of a new user whose rent days are on at [rentDays]; its preference on the server and the days field. */
    private fun openWithRentDays(rentDays: Int): Pair<RentPreferenceRoutes.Preference, EditText> {
        val user = api.signInApp()
        val preference = RentPreferenceRoutes.preference(api.state, user.id)
        preference.rentDays = rentDays
        val page = Robolectric.buildActivity(ListingPreferenceActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ListingPreferenceActivity::class.java)).setup().get()
        val days = page.findViewById<EditText>(R.id.rentDaysMax)
        api.awaitMain { idle(); days.text.toString().takeIf { it == rentDays.toString() } }
        assertTrue(page.findViewById<SwitchCompat>(R.id.rentDaysSwitch).isChecked)
        return preference to days
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
}
