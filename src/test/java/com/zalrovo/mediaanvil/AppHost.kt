/*
 * Base class for the Robolectric UI tests. It provides a compose rule, a temporary folder used as
 * external storage, and a launch that starts MainActivity with a PlaybackService registered for
 * binding. Wait helpers poll the semantics tree while advancing real time, the main looper and the
 * compose clock together. Other helpers write minimal WAV files, read and write tags, answer
 * activity-for-result requests, and run a local python3 process that serves the lyrics and release
 * endpoints. launch must run before any helper that uses scenario, and stop tears down the service
 * and the process after each test.
 */
package com.zalrovo.mediaanvil

import android.app.*
import android.content.*
import android.net.Uri
import android.os.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.media3.common.Player
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.*
import com.zalrovo.mediaanvil.data.PlayerPreferences
import com.zalrovo.mediaanvil.playback.PlaybackService
import com.zalrovo.mediaanvil.subtitles.OnlineLyricsClient
import com.zalrovo.mediaanvil.update.AppUpdateChecker
import org.jaudiotagger.audio.AudioFileIO
import org.jaudiotagger.tag.FieldKey
import org.junit.*
import org.junit.rules.TemporaryFolder
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.nio.*
import java.time.Duration

/** Does the host's part for the app under Robolectric: storage, all-files access and the bound PlaybackService. */
abstract class AppHost {
    /**
     * The empty rule suits activities started by ActivityScenario rather than by the rule itself.
     */
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val folder = TemporaryFolder()
    val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * Stays null until the first launch and is then reused, so relaunching within a test builds no
     * second service.
     */
    private var service: ServiceController<PlaybackService>? = null

    // No test reaches the public services: without the stand-ins they point at a closed port here.
    init { OnlineLyricsClient.baseUrl = "http://127.0.0.1:1"; AppUpdateChecker.endpoint = "http://127.0.0.1:1" }
    lateinit var scenario: ActivityScenario<MainActivity>

    // Playback here runs faster than real time, so tests keep the current track with a saved repeat one.
    fun launch(storage: File = folder.root, allFilesGranted: Boolean = true, repeatOne: Boolean = true): ActivityScenario<MainActivity> {
        // Written to preferences before the activity starts, so the app finds repeat-one already
        // saved.
        if (repeatOne) PlayerPreferences(app).repeatMode = Player.REPEAT_MODE_ONE
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath())
        ShadowEnvironment.addExternalDir(storage.path)
        setAllFilesAccess(allFilesGranted)
        // Registers the service's binder with the shadow application, so a bindService call for
        // PlaybackService gets that binder.
        if (service == null) service = Robolectric.buildService(PlaybackService::class.java).create().also {
            shadowOf(app).setComponentNameAndServiceForBindService(
                ComponentName(app, PlaybackService::class.java), it.get().onBind(Intent(MediaSessionService.SERVICE_INTERFACE)))
        }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        return scenario
    }

    /**
     * Denial uses MODE_IGNORED, not MODE_ERRORED.
     */
    fun setAllFilesAccess(granted: Boolean) = app.getSystemService(AppOpsManager::class.java)!!.setMode(
        AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName,
        if (granted) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_IGNORED)

    /**
     * Expects the activity to have asked for all-files access, and the check fails with the intent
     * text otherwise. Access is granted before RESULT_OK is delivered, so the activity sees it
     * when it handles the result.
     */
    fun grantAllFilesAsUser() = scenario.onActivity { activity ->
        val request = shadowOf(activity).nextStartedActivityForResult
        check(request.intent.action!!.contains("ALL_FILES_ACCESS")) { request.intent.toString() }
        setAllFilesAccess(true)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
    }

    /**
     * The !! throws if onActivity did not run its callback.
     */
    fun activity(): MainActivity { var a: MainActivity? = null; scenario.onActivity { a = it }; return a!! }

    /**
     * Sleeping lets background threads progress, idling the looper runs posted delayed work, and
     * advancing the clock moves Compose effects and animations. All three move by the same ms.
     */
    fun pass(ms: Long) { Thread.sleep(ms); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); compose.mainClock.advanceTimeBy(ms) }

    /**
     * Up to 100 rounds of 100 ms, about 10 s, then a last check throws IllegalStateException if
     * the condition still fails.
     */
    fun waitUntil(condition: () -> Boolean) { repeat(100) { if (condition()) return; pass(100) }; check(condition()) }

    /**
     * Matches substrings, so has(" left") is true for any node whose text contains " left".
     */
    fun has(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    fun waitForText(text: String) = waitUntil { has(text) }

    fun waitGone(text: String) = waitUntil { !has(text) }

    /**
     * A WAV of 8000 Hz mono 8-bit PCM, so data is 8000 bytes per second. seconds = 600 gives n =
     * 4,800,000 bytes behind a 44-byte header whose RIFF size is 36 + n, and a 10:00 length.
     */
    fun wav(path: String, seconds: Int = 30): File = File(folder.root, path).apply {
        parentFile!!.mkdirs()
        val n = 8000 * seconds
        writeBytes(ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".toByteArray()).putInt(36 + n)
            .put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(8000).putShort(1).putShort(8)
            .put("data".toByteArray()).putInt(n).array())
    }

    /**
     * With no title this only reads. Otherwise the title goes through tagOrCreateAndSetDefault so
     * a tag exists before the artist is set, and after commit the values are read back.
     */
    fun tags(file: File, title: String? = null, artist: String? = null): List<String> = AudioFileIO.read(file).run {
        if (title != null) { tagOrCreateAndSetDefault.setField(FieldKey.TITLE, title); tag.setField(FieldKey.ARTIST, artist); commit() }
        listOf(tag.getFirst(FieldKey.TITLE), tag.getFirst(FieldKey.ARTIST))
    }

    /**
     * Answers the activity's latest startActivityForResult with RESULT_OK and the file's Uri.
     */
    fun pick(file: File) = scenario.onActivity {
        shadowOf(it).receiveResult(shadowOf(it).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    private var stubs: java.lang.Process? = null

    /**
     * Port 0 asks the OS for a free port, which is closed again and passed to the process. The
     * release JSON goes through a temp file, and both clients are pointed at the process before
     * polling up to 50 × 100 ms for a connection.
     */
    fun startStubs(releaseJson: String = "null"): String {
        val release = folder.newFile().apply { writeText(releaseJson) }
        val port = ServerSocket(0).use { it.localPort }
        stubs = ProcessBuilder("python3", "stubs/services.py", "--port", "$port", "--release", release.path).inheritIO().start()
        val url = "http://127.0.0.1:$port"
        OnlineLyricsClient.baseUrl = url; AppUpdateChecker.endpoint = "$url/releases/latest"
        repeat(50) { if (runCatching { Socket("127.0.0.1", port).close() }.isSuccess) return url; Thread.sleep(100) }
        error("stubs did not start")
    }

    /**
     * waitFor blocks until the process has exited.
     */
    fun stopStubs() = stubs?.run { destroy(); waitFor() }

    @After fun stop() { service?.destroy(); stopStubs() }
}
