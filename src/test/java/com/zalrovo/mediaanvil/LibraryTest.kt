/*
 * Tests of the library screen against files in the temporary storage: recursive scanning and tag
 * display, the storage-access prompt, playback and the error toast, and the tag editor writing to
 * disk.
 */
package com.zalrovo.mediaanvil

import androidx.compose.ui.test.*
import com.zalrovo.mediaanvil.data.PlayerPreferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LibraryTest : AppHost() {
    /**
     * gamma carries tags, so it is listed by its title and artist. Untagged alpha and beta are
     * listed by file name, and beta's subfolder shows the scan goes into directories.
     */
    @Test fun startScansStorageAndAppliesSavedShuffle() {
        wav("alpha.wav"); wav("sub/beta.wav"); tags(wav("gamma.wav"), "Song C", "Band C")
        PlayerPreferences(app).shuffleEnabled = true
        launch()
        waitForText("Song C")
        listOf("Band C", "alpha", "beta").forEach { compose.onNodeWithText(it).assertExists() }
        compose.onNodeWithText("alpha").performClick()
        compose.onNodeWithText("Player").performClick()
        waitForText("Queue")
        compose.onNodeWithContentDescription("Shuffle").assertIsOn()
    }

    @Test fun storageAccessAsksThenScansAndNavigationReturnsToMedia() {
        // song.wav is written after launch but before the grant, so it only shows up if granting
        // access starts a scan.
        launch(allFilesGranted = false)
        waitForText("Allow storage access")
        wav("song.wav")
        grantAllFilesAsUser()
        waitForText("song")
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText("Theme").assertExists()
        activity().onBackPressedDispatcher.onBackPressed()
        compose.onNodeWithText("song").assertExists()
    }

    /**
     * The 600 s file shows a length of 10:00, and "0:00 / 10:00" going away means the position
     * moved. bad.mp3 holds only text, so playing it must raise the toast.
     */
    @Test fun tapPlaysAndBrokenFileShowsError() {
        wav("good.wav", 600); File(folder.root, "bad.mp3").writeText("no audio")
        launch()
        waitForText("good")
        compose.onNodeWithText("good").performClick()
        compose.onNodeWithText("Player").performClick()
        waitUntil { compose.onAllNodesWithContentDescription("Pause").fetchSemanticsNodes().isNotEmpty() }
        waitGone("0:00 / 10:00")
        activity().onBackPressedDispatcher.onBackPressed()
        compose.onNodeWithText("bad").performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "This file can't be played" }
    }

    /**
     * other.aac has an unsupported extension, so its editor shows the format message. plain.wav
     * has no tag, so Artist starts empty. After Save the page closes, the list shows the new
     * artist and the file holds both values.
     */
    @Test fun tagEditorWritesTagsToTheFile() {
        val file = wav("plain.wav"); File(folder.root, "other.aac").writeText("x")
        launch()
        waitForText("plain")
        compose.onNodeWithText("other").performTouchInput { longClick(durationMillis = 1_000) }
        waitForText("This format has no tag support")
        compose.onNodeWithText("Back").performClick()
        compose.onNodeWithText("plain").performTouchInput { longClick(durationMillis = 1_000) }
        compose.onNodeWithText("Title").performTextClearance()
        compose.onNodeWithText("Title").performTextInput("New Title")
        compose.onNodeWithText("Artist").performTextInput("New Artist")
        compose.onNodeWithText("Save").performClick()
        waitGone("Edit tags")
        compose.onNodeWithText("New Artist").assertExists()
        assertEquals(listOf("New Title", "New Artist"), tags(file))
    }
}
