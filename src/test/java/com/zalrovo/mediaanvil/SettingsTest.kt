/*
 * Tests of the settings page: values surviving recreation, backup export and restore, the sleep
 * timer closing the app, and the update notice along with isNewer's version rules.
 */
package com.zalrovo.mediaanvil

import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions.SetProgress
import androidx.compose.ui.test.*
import com.zalrovo.mediaanvil.data.*
import com.zalrovo.mediaanvil.ui.theme.*
import com.zalrovo.mediaanvil.update.AppUpdateChecker.isNewer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsTest : AppHost() {
    private val prefs get() = PlayerPreferences(app)
    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    /**
     * Sliders are picked by their order among nodes with SetProgress. These tests use 0 for seek
     * back, 1 for seek forward and 2 for the sleep timer.
     */
    private fun slider(index: Int, value: Float) = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SetProgress))[index].performSemanticsAction(SetProgress) { it(value) }
    private fun openSettings() { launch(); click("Settings") }

    /**
     * After recreation the theme must be live in ThemeController and stored in preferences with
     * the other two values.
     */
    @Test fun settingsAreSaved() {
        openSettings()
        slider(1, 15f); click("Dark"); click("Load .lrc files automatically")
        waitForText("Seek forward: 15 s")
        scenario.recreate()
        assertEquals(ThemeMode.Dark, ThemeController.mode)
        prefs.run { assertEquals(15, seekForwardSeconds); assertEquals(ThemeMode.Dark, themeMode); assertFalse(autoLoadLyrics) }
    }

    /**
     * The export holds seek back at 10 s, and import after a change to 30 brings 10 back. A JSON
     * object without the expected keys must fail the import and leave the value 20 untouched.
     */
    @Test fun backupIsExportedAndRestored() {
        openSettings()
        val file = folder.newFile("backup.json")
        click("Export"); pick(file); waitForText("Settings exported")
        slider(0, 30f); waitForText("Seek back: 30 s")
        click("Import"); pick(file); click("Confirm")
        waitForText("Seek back: 10 s"); waitForText("Settings restored")
        file.writeText("{\"x\": 1}")
        prefs.seekBackSeconds = 20
        assertTrue(runCatching { PlayerDataBackup.import(app, Uri.fromFile(file), prefs) }.isFailure)
        assertEquals(20, prefs.seekBackSeconds)
    }

    /**
     * A timer value of 1 minute is passed by idling the looper for 61 s, and the extra pass lets
     * the close take effect.
     */
    @Test fun sleepTimerPausesAndCloses() {
        wav("song.wav", 600); launch(); waitForText("song"); click("song"); click("Settings")
        slider(2, 1f); click("Close the app"); click("Start timer")
        waitForText(" left")
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        pass(2_500)
        assertTrue(activity().isFinishing)
    }

    /**
     * "v1.10" against "1.9.9" compares [1,10] with [1,9,9], and 10 > 9 gives true. "1.0" against
     * "v1.0.0" pads to equal, so false. "1.2" against "1.10" has 2 < 10, so false.
     */
    @Test fun updateCheckReportsReleases() {
        startStubs("{\"tag_name\": \"v9.0\", \"body\": \"Notes\"}")
        launch()
        waitForText("Version v9.0 is available"); click("Dismiss"); waitGone("Notes")
        click("Settings"); click("Check for updates"); click("Media")
        waitForText("Version v9.0 is available")
        assertTrue(isNewer("v1.10", "1.9.9") && !isNewer("1.0", "v1.0.0") && !isNewer("1.2", "1.10"))
    }
}
