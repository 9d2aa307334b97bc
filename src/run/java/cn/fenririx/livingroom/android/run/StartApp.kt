/*
 * Runs the app once off-device. main starts LivingRoomStubServer, publishes its address as a
 * system property, then runs two Robolectric classes through JUnitCore. StartScreenText prints
 * every text node on the first screen, and StartScreenshot saves a PNG of the window. Both first
 * call settle, which waits for the view model's state to reach the loaded start screen and then
 * stay unchanged. The server is stopped whatever the tests do, and the exit code reports whether
 * both passed.
 */
package cn.fenririx.livingroom.android.run

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import cn.fenririx.livingroom.android.MainActivity
import cn.fenririx.livingroom.android.ui.LivingRoomViewModel
import livingroom.stub.LivingRoomStubServer
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.system.exitProcess

/**
 * Starts the server stand-in, points the app at it, runs MainActivity under Robolectric and prints
 * what the Discover screen shows, then writes target/start-screenshot.png. The run classes
 * are named so that surefire's default patterns (*Test, Test*, *Tests, *TestCase) skip them.
 */
fun main() {
    // Falls back to 0 when the property is missing or not a number; the address actually used is
    // read back from server.baseUrl.
    val port = System.getProperty("livingroom.stub.port")?.toIntOrNull() ?: 0
    val server = LivingRoomStubServer(port).start()
    // Set before any app class loads: BuildConfig reads it once.
    System.setProperty("livingroom.api.baseUrl", server.baseUrl)
    println("Server stand-in listening on ${server.baseUrl}")
    val result = try {
        // Both classes run in this order, and each gets its own activity from its own rule.
        JUnitCore().run(StartScreenText::class.java, StartScreenshot::class.java)
    } finally {
        // The finally block stops the server even if JUnitCore itself throws.
        server.stop()
    }
    result.failures.forEach { println("FAILED ${it.testHeader}\n${it.trace}") }
    println(if (result.wasSuccessful()) "Start finished." else "Start failed: ${result.failureCount} failure(s).")
    // exitProcess ends the JVM with 0 on success and 1 otherwise, so a calling script can test the
    // result.
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

/**
 * settle matches this Discover empty-list text literally, so an empty list only counts as ready
 * when the app shows exactly this string.
 */
private const val EMPTY_TEXT = "附近暂时没有可见客厅"

typealias MainRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/**
 * Waits until start-up has settled: the guest session is made against the stand-in, nothing is
 * loading, Discover shows the empty-list text or the lounge cards, and the state stays still a moment.
 */
fun settle(compose: MainRule, timeoutMillis: Long = 30_000) {
    // The activity is the owner here, so this returns the same view model instance the app's
    // screens use.
    val viewModel = ViewModelProvider(compose.activity)[LivingRoomViewModel::class.java]
    fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    fun ready(): Boolean {
        val state = viewModel.uiState.value
        val account = state.account
        val session = account.didFinishInitialRestore && !account.isRestoring && !account.isLoading && account.wallet != null
        // With lounges, every title must be on screen; with none, the empty text must be.
        val lounges = if (state.nearbyLounges.isEmpty()) shown(EMPTY_TEXT) else state.nearbyLounges.all { shown(it.title) }
        return session && !state.isBusy && lounges
    }
    // waitUntil fails with a timeout if ready() never holds.
    compose.waitUntil(timeoutMillis) { ready() }
    // A second, separate deadline, so the whole wait can take up to twice timeoutMillis, e.g. 60 s
    // with the default.
    val deadline = System.currentTimeMillis() + timeoutMillis
    while (System.currentTimeMillis() < deadline) {
        val before = viewModel.uiState.value
        Thread.sleep(500)
        compose.waitForIdle()
        // Returns only when the state read after a 500 ms pause equals the one read before it and
        // ready() still holds.
        if (viewModel.uiState.value == before && ready()) return
    }
    error("the start-up state did not settle within $timeoutMillis ms")
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class StartScreenText {
    @get:Rule
    val compose: MainRule = createAndroidComposeRule<MainActivity>()

    @Test
    fun printScreenText() {
        settle(compose)
        val hasText = SemanticsMatcher("has text") {
            SemanticsProperties.Text in it.config || SemanticsProperties.EditableText in it.config
        }
        // The unmerged tree lists each text node separately; a node with several Text entries
        // gives one line per entry, plus one line for editable text.
        val lines = compose.onAllNodes(hasText, useUnmergedTree = true).fetchSemanticsNodes().flatMap { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)
        }
        println("=== Screen text (semantics tree, all windows) ===")
        lines.forEach(::println)
        println("=== end of screen text (${lines.size} lines) ===")
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartScreenshot {
    @get:Rule
    val compose: MainRule = createAndroidComposeRule<MainActivity>()

    @Test
    fun takeScreenshot() {
        settle(compose)
        val window = compose.activity.window
        val bitmap = Bitmap.createBitmap(window.decorView.width, window.decorView.height, Bitmap.Config.ARGB_8888)
        var copyResult: Int? = null
        // The callback is posted to the main looper, which Robolectric does not run on its own.
        PixelCopy.request(window, bitmap, { copyResult = it }, Handler(Looper.getMainLooper()))
        // Running the queued main-looper tasks delivers the PixelCopy result; without this,
        // copyResult would still be null at the check.
        shadowOf(Looper.getMainLooper()).idle()
        check(copyResult == PixelCopy.SUCCESS) { "PixelCopy failed: $copyResult" }
        // The path is relative to the working directory.
        val file = File("target/start-screenshot.png").absoluteFile
        // PNG is lossless, so the quality value 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot (${bitmap.width}x${bitmap.height}): $file")
    }
}
