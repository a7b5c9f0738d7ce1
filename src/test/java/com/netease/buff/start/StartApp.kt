package com.netease.buff.start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.netease.buff.entry.MainActivity
import hosts.BuffHosts
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import server.ApiServer
import server.ServerState
import java.io.File
import java.time.Duration

/**
 * The start (README "Commands"): runs the app as its host does. The API server stand-in comes up on
 * loopback and the app's host setting points at it; Robolectric creates the real Application and the
 * launcher screen; the screens the app starts are followed until the main screen shows. It prints the
 * screen and the texts on it, and saves a PNG of it to target/start/main.png where the machine's
 * native graphics allow.
 *
 *     mvn -B test -Dtest=StartApp
 *
 * Left out of the test run (see pom.xml): it is the start, not a test.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    companion object {
        private lateinit var server: ApiServer

        @BeforeClass
        @JvmStatic
        fun serverUp() {
            server = ApiServer(state = ServerState.seeded()).start()
            System.setProperty(BuffHosts.HOST_PROPERTY, server.baseUrl)
            println("API server stand-in on ${server.baseUrl}")
        }

        @AfterClass
        @JvmStatic
        fun serverDown() {
            server.stop()
        }
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("Application: ${app.javaClass.name}")
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity: Activity = launch(intent)
        val deadline = System.currentTimeMillis() + 60_000L
        while (activity !is MainActivity) {
            check(System.currentTimeMillis() < deadline) { "the main screen did not show; last: ${activity.javaClass.name}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            intent = shadowOf(activity).nextStartedActivity ?: continue
            activity = launch(intent)
        }
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50) }

        val root = activity.window.decorView
        println("Screen: ${activity.javaClass.name}")
        texts(root).forEach { println("  $it") }
        try {
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/start/main.png").apply { parentFile?.mkdirs() }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${file.absolutePath}")
        } catch (e: Throwable) {
            println("No screenshot on this machine: $e")
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: android.content.Intent): Activity {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        println("Starting ${type.name}")
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The texts of the visible text views under [view], in layout order. */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
