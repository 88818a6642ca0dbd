/*
 * Tests of lyrics on the player page: cue highlighting, offset saving, import, delete with
 * confirmation, online search through the local service process, and the LRC parser with the
 * search client called directly.
 */
package com.zalrovo.mediaanvil

import androidx.compose.ui.test.*
import com.zalrovo.mediaanvil.data.PlayerPreferences
import com.zalrovo.mediaanvil.model.*
import com.zalrovo.mediaanvil.subtitles.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LyricsTest : AppHost() {
    /**
     * Three cues at 1, 2 and 3 seconds.
     */
    private val lrc = "[00:01.00]one\n[00:02.00]two\n[00:03.00]three"
    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    /**
     * Writes a 10-minute track and, when lyrics are given, a .lrc with the same base name beside
     * it. It then starts playback and pauses it, so the position stays where each test leaves it.
     */
    private fun openPlayer(name: String, lyrics: String?): File {
        val audio = wav("$name.wav", 600)
        lyrics?.let { File(folder.root, "$name.lrc").writeText(it) }
        launch(); waitForText(name); click(name); click("Player")
        waitUntil { compose.onAllNodesWithContentDescription("Pause").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Pause").performClick()
        return audio
    }

    /**
     * Tapping "three" must select that line and move playback to 0:03. Later twice and Earlier
     * once is one net step later, and the saved offset of 500 ms is checked per track Uri.
     */
    @Test fun linesFollowPlaybackAndOffsetIsSaved() {
        val audio = openPlayer("song", lrc)
        click("three")
        waitUntil { compose.onAllNodes(hasText("three") and isSelected()).fetchSemanticsNodes().isNotEmpty() }
        waitForText("0:03 / 10:00")
        click("Later"); click("Later"); click("Earlier")
        assertEquals(500L, PlayerPreferences(app).lyricsOffset(android.net.Uri.fromFile(audio)))
    }

    /**
     * The picked file's text must end up as song.lrc beside the audio, not under the picked name.
     */
    @Test fun importAttachesAPickedFile() {
        openPlayer("song", null)
        waitForText("No lyrics")
        click("Manage lyrics"); click("Import file")
        pick(folder.newFile("picked.lrc").apply { writeText(lrc) })
        waitForText("two")
        assertEquals(lrc, File(folder.root, "song.lrc").readText())
    }

    /**
     * Cancel must leave the file in place; only Confirm removes it and brings back the empty
     * state.
     */
    @Test fun deleteAsksFirst() {
        openPlayer("song", lrc)
        waitForText("two")
        click("Manage lyrics"); click("Delete lyrics"); click("Cancel")
        assertTrue(File(folder.root, "song.lrc").exists())
        click("Delete lyrics"); click("Confirm")
        waitForText("Lyrics deleted"); waitForText("No lyrics")
        assertFalse(File(folder.root, "song.lrc").exists())
    }

    /**
     * Index 1 takes the second node with the text "Search online", since the menu entry and the
     * search button share it.
     */
    @Test fun onlineLyricsArePreviewedAndSaved() {
        startStubs()
        openPlayer("Morning Tone", null)
        click("Manage lyrics"); click("Search online")
        compose.onNodeWithText("Artist").performTextInput("Test Band")
        compose.onAllNodesWithText("Search online")[1].performClick()
        waitForText("Live")
        compose.onNodeWithText("Length differs from the track").assertExists()
        compose.onNodeWithText("Tones", substring = true).performClick(); click("Save lyrics")
        waitForText("Lyrics saved"); waitForText("Second light")
    }

    /**
     * The parser drops the [ti:x] line and the line without a stamp. It gives one cue per stamp
     * and orders cues by time, and 01:02.25 becomes 62 s + 250 ms = 62,250 ms.
     */
    @Test fun lrcRulesAndOnlineSearchRules() {
        assertEquals(listOf(SubtitleCue(1500, "a"), SubtitleCue(2000, "b"), SubtitleCue(62_250, "a")),
            PreviewLyrics.parse("[ti:x]\nno stamp\n[00:02.00]b\n[00:01.50][01:02.25]a\n"))
        assertTrue(PreviewLyrics.parse("").isEmpty())
        startStubs()
        // The track lasts 600,000 ms, ten minutes.
        val track = AudioTrack(android.net.Uri.EMPTY, File("t.wav"), "t", "", 600_000)
        assertEquals(listOf("Tones" to false, "Live" to true, "" to false),
            OnlineLyricsClient.search(track, "morning", null).map { it.albumName to it.possibleMismatch })
        assertEquals(1, OnlineLyricsClient.search(track, "Morning Tone", "other").size)
        assertTrue(OnlineLyricsClient.search(track, "Evening", null).isEmpty())
        stopStubs()
        // With the process stopped, the port refuses connections, so search must throw rather than
        // return an empty list.
        assertTrue(runCatching { OnlineLyricsClient.search(track, "morning", null) }.isFailure)
    }
}
