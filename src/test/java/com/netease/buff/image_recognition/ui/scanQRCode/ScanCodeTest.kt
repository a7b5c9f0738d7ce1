/*
 * Robolectric tests scan a QR code by opening the scanner through the qr_code entry and answering
 * its gallery picker with a picture of the given text. They then build the result screen that the
 * scanner starts. The server's QR code record moves from issued to scanned to confirmed, and the
 * tests check it along with the result screen's title, message and confirm button. scan returns
 * the scanner and the result intent, and start builds any intent into its activity.
 */
package com.netease.buff.image_recognition.ui.scanQRCode

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.netease.buff.R
import com.netease.buff.core.model.jumper.Entry
import com.netease.buff.testing.ApiServerRule
import com.netease.buff.testing.answerPicker
import com.netease.buff.testing.hostScreen
import com.netease.buff.testing.idleFor
import com.netease.buff.testing.qrPicture
import com.netease.buff.testing.signInApp
import com.netease.buff.testing.signOutApp
import launcher.EntryLauncher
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
import server.QrCodeRoutes

/** A QR code picked from the gallery on the scanner is read and asked about: a login code leads to its confirmation, which the server records; a code of no known kind, or one used already, shows the failure. */
@RunWith(RobolectricTestRunner::class)
class ScanCodeTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun signOut() = signOutApp()

    @Test
    fun aScannedLoginCodeIsConfirmed() {
        val user = api.signInApp()
        // The device name given here appears in the confirmation message.
        val code = QrCodeRoutes.issueLogin(api.state, "Desktop browser")

        val result = start(scan(QrCodeRoutes.text(api.baseUrl, code)).second)
        assertEquals("Confirm login", result.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("Log in on Desktop browser?", result.findViewById<TextView>(R.id.message).text.toString())
        // Just opening the result marks the code scanned on the server.
        assertEquals(QrCodeRoutes.SCANNED, code.state)

        // This wait clears the half-second tap spacing before confirm.
        idleFor(600)
        result.findViewById<View>(R.id.confirm).performClick()
        api.awaitMain { idleFor(50); result.isFinishing.takeIf { it } }

        assertEquals(QrCodeRoutes.CONFIRMED, code.state)
        assertEquals(user.id, code.confirmedBy)
        // The confirmed code's session now belongs to the user who confirmed it.
        assertEquals(user, api.state.userOfSession(code.session))
    }

    @Test
    fun aCodeOfNoKnownKindShowsTheFailure() {
        api.signInApp()
        val code = QrCodeRoutes.issueLogin(api.state, "Desktop browser")

        val (camera, next) = scan("just some text")
        val result = start(next)
        // The scanner closes once the server told it the text is of no kind it knows.
        assertTrue(camera.isFinishing)
        assertEquals("Scan failed", result.findViewById<TextView>(R.id.title).text.toString())
        assertEquals(View.GONE, result.findViewById<View>(R.id.confirm).visibility)
        // The issued code stays untouched, because the scanned text never named it.
        assertEquals(QrCodeRoutes.ISSUED, code.state)
    }

    @Test
    fun aCodeUsedAlreadyShowsTheServersReason() {
        val user = api.signInApp()
        val code = QrCodeRoutes.issueLogin(api.state, "Desktop browser")
        // The code is marked confirmed up front, so scanning it again is refused with the server's
        // message.
        code.state = QrCodeRoutes.CONFIRMED
        code.confirmedBy = user.id

        val result = start(scan(QrCodeRoutes.text(api.baseUrl, code)).second)
        assertEquals("This QR code has expired", result.findViewById<TextView>(R.id.message).text.toString())
        assertEquals(View.GONE, result.findViewById<View>(R.id.confirm).visibility)
    }

    /**
     * Opens the scanner through the `qr_code` entry, picks a picture of a QR code of [text] from
     * the gallery, and returns the scanner and the screen it then opens.
     */
    private fun scan(text: String): Pair<Activity, Intent> {
        // With the camera permission granted, the scanner opens without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val host = hostScreen()
        assertTrue(EntryLauncher.launch(host, Entry(type = Entry.Type.QR_CODE.value)))
        // A FragmentActivity is needed to reach the ScanCodeFragment inside it.
        val camera = start(shadowOf(host).nextStartedActivity) as FragmentActivity
        val scanner = api.awaitMain {
            idleFor(100)
            // Waiting goes on until the fragment has created its view, so imageSelect can be
            // found.
            camera.supportFragmentManager.fragments.filterIsInstance<ScanCodeFragment>().firstOrNull { it.view != null }
        }
        idleFor(600)
        scanner.requireView().findViewById<View>(R.id.imageSelect).performClick()
        answerPicker(camera, qrPicture(text))
        return camera to api.awaitMain {
            idleFor(50)
            // Started intents are drained one by one up to the result screen's, skipping earlier
            // ones. If the queue runs out first, the block yields null and awaitMain tries again.
            generateSequence { shadowOf(camera).nextStartedActivity }
                .firstOrNull { it.component?.className == ScanCodeResultActivity::class.java.name }
        }
    }

    /**
     * The activity class is loaded from the intent's component name, so any started screen can be
     * built. The cast cannot be checked, hence the suppression.
     */
    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
}
