/*
 * Walks from the preferences page into the recommendation picker and back, with the server seeded
 * for an adult user. The preferences controller is kept, so after the picker finishes the same
 * page can be paused and resumed and its status label read again. The result is checked in three
 * places: the server's stored preference, the app's config store, and the status label.
 */
package com.netease.buff.settings_preferences.ui.activity

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.listing.router.PreferencesNavigator
import app.userinfo.config.UserInfoConfigStore
import com.netease.buff.R
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** An adult user turns personalized recommendations on from the preferences: the server keeps it and the page shows it. */
@RunWith(RobolectricTestRunner::class)
class RecommendationSettingsActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() = signOutApp()

    @Test
    fun turningRecommendationsOnSavesItAndThePageShowsIt() {
        val user = api.signInApp()
        // Replaces the user's meta with only the adult flag; the recommendation entry must then
        // turn visible.
        api.state.userMeta[user.id] = linkedMapOf("is_adult" to true)
        val host = hostScreen()
        PreferencesNavigator.startPreferences(host)
        // The controller, not just the activity, is kept for the pause and resume at the end.
        val prefsController = Robolectric.buildActivity(PreferencesActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        val prefs = prefsController.get()
        val entry = prefs.findViewById<View>(R.id.recommendationSettings)
        // Returns null while the entry is hidden, so the off status is read only once the entry
        // shows.
        api.awaitMain { idleFor(100); (entry.visibility == View.VISIBLE).takeIf { it } }
        val status = prefs.findViewById<TextView>(R.id.recommendationStatus)
        assertEquals(prefs.getString(R.string.preferences_recommendation_off), status.text.toString())

        idleFor(1000)
        entry.performClick()
        // The tap must start the recommendation picker, checked by the component's class name.
        val intent = shadowOf(prefs).nextStartedActivity
        assertEquals(RecommendationSettingsActivity::class.java.name, intent.component!!.className)
        val picker = Robolectric.buildActivity(RecommendationSettingsActivity::class.java, intent).setup().get()
        idleFor(100)
        // The picker shows its choices as an AlertDialog; the latest dialog is taken to be that
        // one.
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Taps the first list item as a real tap would, passing that row's view, position 0 and
        // its id; the checks below expect this to turn recommendations on.
        list.performItemClick(list.adapter.getView(0, null, list), 0, list.adapter.getItemId(0))

        api.awaitMain { idleFor(100); picker.isFinishing.takeIf { it } }
        // Null here would throw, so the server must hold a preference map for the user.
        assertEquals(true, api.state.userPreferences[user.id]!!["allow_personalized_recommendation"])
        assertTrue(UserInfoConfigStore.allowPersonalizedRecommendation)
        // The status is read again after a pause and resume of the same page, and must now show
        // on.
        prefsController.pause().resume()
        assertEquals(prefs.getString(R.string.preferences_recommendation_on), status.text.toString())
    }
}
