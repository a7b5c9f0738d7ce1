/*
 * Tests UserShowPickerActivity opened directly through launch for the Rifle category, with a
 * category filter and an Unlimited entry. Two seeded goods are tagged with different category
 * groups, so the list must hold only the rifle-tagged one. Tapping Unlimited must set RESULT_OK at
 * once, with no goods in the result and the hash key handed back unchanged.
 */
package com.netease.buff.usershow.publish

import android.app.Activity
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.awaitText
import com.netease.buff.testing.findText
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.rowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The goods picker of a category lists the game's goods of that category after an "Unlimited" entry, which clears the category's goods. */
@RunWith(RobolectricTestRunner::class)
class UserShowPickerActivityTest {

    /**
     * Supplies the seeded goods that the picker lists.
     */
    @get:Rule
    val api = ApiServerRule()

    @Test
    fun unlimitedEntryPicksNoGoodsForTheCategory() {
        // Takes the first seeded goods starting with "AWP" and "Glock"; first throws if either is
        // missing.
        val (rifle, pistol) = listOf("AWP", "Glock").map { name -> api.state.goods.values.first { it.name.startsWith(name) } }
        rifle.tags["category_group"] = "rifle"
        pistol.tags["category_group"] = "pistol"
        val host = hostScreen()
        // With filterMode on, only goods whose category_group tag equals "rifle" should be listed;
        // hashKey is carried through to the result.
        UserShowPickerActivity.launch(host, "csgo", "Rifle", showUnlimited = true, filterMode = true,
            filterKey = "category_group", filterValue = "rifle", hashKey = "SC1", requestCode = 2)
        val picker = Robolectric.buildActivity(UserShowPickerActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent)
            .setup().get()

        // Waiting for Unlimited also waits for the list to load, so the checks below need no
        // polling.
        val unlimited = api.awaitText(picker, "Unlimited")
        assertNotNull(findText(picker, rifle.name))
        assertNull(findText(picker, pistol.name))
        assertNull(findText(picker, "Genuine Weather Rain"))
        rowOf(unlimited).performClick()

        // The result is read right after the click, without waiting.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        val result = shadowOf(picker).resultIntent
        // No goods in the result is how Unlimited clears the category's goods.
        assertNull(UserShowPickerActivity.getGoodsFromIntent(result))
        assertEquals("SC1", UserShowPickerActivity.getHashKeyFromIntent(result))
    }
}
