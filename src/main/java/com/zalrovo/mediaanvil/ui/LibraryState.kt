/*
 * Holds the library and the shared app state as Compose state, so pages recompose when the tracks,
 * the update banner, the lyrics setting or the sleep timer change. Scans, update checks and the
 * sleep timer are coroutines in the given scope. Blocking work runs on the IO dispatcher and
 * results are published on Main. autoLoadLyrics copies a preference, so after a restore
 * reloadAfterPreferencesRestore must run to refresh it.
 */
package com.zalrovo.mediaanvil.ui

import android.content.Context
import android.net.Uri
import android.os.*
import androidx.compose.runtime.*
import androidx.media3.common.Player
import com.zalrovo.mediaanvil.data.PlayerPreferences
import com.zalrovo.mediaanvil.model.*
import com.zalrovo.mediaanvil.subtitles.PreviewLyrics
import com.zalrovo.mediaanvil.update.AppUpdateChecker
import kotlinx.coroutines.*
import org.jaudiotagger.audio.AudioFileIO
import org.jaudiotagger.tag.FieldKey
import java.io.File

/** The library and the app-wide state that the pages share. */
class LibraryState(private val context: Context, private val scope: CoroutineScope) {
    val preferences = PlayerPreferences(context)
    var tracks by mutableStateOf(emptyList<AudioTrack>())
        private set
    var updateRelease by mutableStateOf<AppUpdateChecker.Release?>(null)
    /**
     * Read once at construction; later changes to the preference reach it only through
     * reloadAfterPreferencesRestore.
     */
    var autoLoadLyrics by mutableStateOf(preferences.autoLoadLyrics)
    /** When the sleep timer runs out (System.currentTimeMillis), or 0 when it is off. */
    var sleepTimerEndsAt by mutableLongStateOf(0L)
        private set
    private var sleepTimer: Job? = null

    /** Scans at once when storage access is already there; otherwise the access request does. */
    fun startup() {
        // From API 30 on, scanning needs all-files access; below that, the scan starts without a
        // check.
        val granted = if (Build.VERSION.SDK_INT >= 30) Environment.isExternalStorageManager() else true
        if (granted) rescan()
    }

    fun rescan() {
        scope.launch(Dispatchers.Main) {
            // tracks is assigned on Main once the IO work returns. If two rescans overlap, the one
            // that finishes last wins.
            tracks = withContext(Dispatchers.IO) {
                // Extensions are compared in lower case, so SONG.MP3 matches. Sorting by the
                // lower-cased path gives an order that ignores case.
                Environment.getExternalStorageDirectory().walk().filter { it.isFile && it.extension.lowercase() in audioExtensions }
                    .sortedBy { it.path.lowercase() }.map(::readTrack).toList()
            }
        }
    }

    private fun readTrack(file: File): AudioTrack {
        // A file that can't be read still becomes a track: its title is the file name, its artist
        // is empty and its duration is 0.
        val audio = runCatching { AudioFileIO.read(file) }.getOrNull()
        val tag = audio?.tag
        val title = tag?.getFirst(FieldKey.TITLE).orEmpty().ifBlank { file.nameWithoutExtension }
        // trackLength is in seconds, so 215 becomes 215000 ms. A duration of 0 turns off the
        // mismatch flag in OnlineLyricsClient.
        return AudioTrack(Uri.fromFile(file), file, title, tag?.getFirst(FieldKey.ARTIST).orEmpty(), (audio?.audioHeader?.trackLength ?: 0) * 1000L)
    }

    /** Checks for a newer release at most once a day, without a message when there is none. */
    fun maybeCheckForUpdate() {
        val now = System.currentTimeMillis()
        // 24 × 3600000 = 86400000 ms. A clock set back makes the difference negative, so the check
        // also waits in that case.
        if (now - preferences.lastUpdateCheck < 24 * 3600_000L) return
        // Stamped before the fetch, so a failed or empty fetch still uses up that day's check.
        preferences.lastUpdateCheck = now
        val current = context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
        scope.launch(Dispatchers.Main) {
            val release = withContext(Dispatchers.IO) { runCatching { AppUpdateChecker.fetchLatest() }.getOrNull() }
            if (release != null && AppUpdateChecker.isNewer(release.tagName, current)) reportUpdateRelease(release)
        }
    }

    fun reportUpdateRelease(release: AppUpdateChecker.Release) { updateRelease = release }

    fun attachLyrics(uri: Uri, file: File) = preferences.setLyricsFile(uri, file.path)

    fun detachLyrics(uri: Uri) = preferences.setLyricsFile(uri, null)

    fun loadLyrics(context: Context, track: AudioTrack): List<SubtitleCue> = PreviewLyrics.load(context, track, preferences.autoLoadLyrics)

    fun reloadAfterPreferencesRestore() { autoLoadLyrics = preferences.autoLoadLyrics }

    /** Pauses playback after [minutes]; with [closeApp] it also leaves the close marker that the app polls. */
    fun setSleepTimer(minutes: Int, closeApp: Boolean, player: Player?) {
        // Cancelling first keeps at most one timer pending.
        sleepTimer?.cancel()
        // Example: 30 minutes gives now + 1800000 ms. Zero or less clears the end time and, after
        // the cancel above, turns the timer off.
        sleepTimerEndsAt = if (minutes > 0) System.currentTimeMillis() + minutes * 60_000L else 0L
        if (minutes <= 0) return
        sleepTimer = scope.launch(Dispatchers.Main) {
            delay(minutes * 60_000L)
            player?.pause()
            if (closeApp) preferences.sleepTimerClosedAt = System.currentTimeMillis()
            sleepTimerEndsAt = 0L
        }
    }

    private companion object {
        val audioExtensions = setOf("mp3", "wav", "flac", "ogg", "opus", "m4a", "aac")
    }
}
