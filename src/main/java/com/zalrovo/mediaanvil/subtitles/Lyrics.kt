/*
 * Finds, parses, stores and fetches LRC lyrics. PreviewLyrics chooses a track's lyrics file and
 * turns its text into cues sorted by time. LyricsFileStore keeps one .lrc file beside each audio
 * file, named after it. OnlineLyricsClient queries a search endpoint and returns candidates that
 * have synced lyrics, flagging those whose length differs from the track. A file path attached
 * through PlayerPreferences takes precedence over the file beside the audio.
 */
package com.zalrovo.mediaanvil.subtitles

import android.content.Context
import android.net.Uri
import com.zalrovo.mediaanvil.data.PlayerPreferences
import com.zalrovo.mediaanvil.model.*
import org.json.*
import java.io.File
import java.net.*
import kotlin.math.abs

object PreviewLyrics {
    /**
     * Anchored at the start of the text; group 1 holds the minutes and group 2 the seconds, with
     * an optional fraction.
     */
    private val stamp = Regex("""^\[(\d+):(\d+(?:\.\d+)?)]""")

    /** The track's attached lyrics file, else (with [autoLoadExternal]) the `.lrc` beside the audio file. */
    fun load(context: Context, track: AudioTrack, autoLoadExternal: Boolean): List<SubtitleCue> {
        val attached = PlayerPreferences(context).lyricsFile(track.uri)?.let(::File)?.takeIf { it.isFile }
        // A stored path that no longer points to a file falls through to the file beside the
        // audio, but only when autoLoadExternal is set; otherwise the result is empty.
        val file = attached ?: LyricsFileStore.fileFor(track).takeIf { autoLoadExternal && it.isFile } ?: return emptyList()
        return parse(file.readText())
    }

    /** LRC lines: one or more `[mm:ss.xx]` stamps, then the text; lines without a stamp are skipped. */
    fun parse(text: String): List<SubtitleCue> = text.lines().flatMap { line ->
        var rest = line.trim()
        val starts = mutableListOf<Long>()
        while (true) {
            val match = stamp.find(rest) ?: break
            // Example: "[01:02.50]" gives 1 × 60000 + 2.5 × 1000 = 62500 ms. The seconds are not
            // capped, so "[00:75]" gives 75000.
            starts += match.groupValues[1].toLong() * 60_000 + (match.groupValues[2].toDouble() * 1000).toLong()
            rest = rest.substring(match.range.last + 1)
        }
        // A line with no stamp yields no cue. "[00:01][00:09]Hi" yields two cues, at 1000 and 9000
        // ms, with the same text. A stamp alone yields a cue with empty text.
        starts.map { SubtitleCue(it, rest.trim()) }
    }.sortedBy { it.startMs }
}

object LyricsFileStore {
    /**
     * Example: /Music/song.mp3 maps to /Music/song.lrc. Both saving and the auto-load in
     * PreviewLyrics rely on this name.
     */
    fun fileFor(track: AudioTrack) = File(track.file.parentFile, track.file.nameWithoutExtension + ".lrc")

    /**
     * Overwrites any existing .lrc file for the track.
     */
    fun save(track: AudioTrack, text: String): File = fileFor(track).apply { writeText(text) }

    /**
     * Returns false when there was no file to delete.
     */
    fun delete(track: AudioTrack): Boolean = fileFor(track).delete()

    fun importFromUri(context: Context, uri: Uri, track: AudioTrack): File {
        // Reads the whole document as UTF-8 and throws if the provider returns no stream.
        val text = context.contentResolver.openInputStream(uri)!!.use { it.readBytes().decodeToString() }
        return save(track, text)
    }
}

data class OnlineLyricsCandidate(
    val trackName: String,
    val artistName: String,
    val albumName: String,
    val durationSeconds: Long,
    val possibleMismatch: Boolean,
    val syncedLyrics: String,
)

/** Searches a lyrics service (GET `/api/search`, a JSON array) for synced lyrics. */
object OnlineLyricsClient {
    var baseUrl = "https://lrclib.net"

    fun search(track: AudioTrack, title: String, artist: String?): List<OnlineLyricsCandidate> {
        var query = "track_name=" + URLEncoder.encode(title, "UTF-8")
        // A null artist leaves out the parameter, while a blank artist is still sent as an empty
        // value.
        if (artist != null) query += "&artist_name=" + URLEncoder.encode(artist, "UTF-8")
        val connection = URL("$baseUrl/api/search?$query").openConnection() as HttpURLConnection
        val body = try {
            // Any status other than 200 throws. The finally block disconnects on both the success
            // and the failure path.
            if (connection.responseCode != 200) error("HTTP ${connection.responseCode}")
            connection.inputStream.use { it.readBytes().decodeToString() }
        } finally { connection.disconnect() }
        val results = JSONArray(body)
        return (0 until results.length()).map { results.getJSONObject(it) }
            .filter { it.text("syncedLyrics").isNotBlank() }
            .map {
                // The duration is truncated to whole seconds, so 212.7 becomes 212. Against a
                // 200000 ms track the gap is 12000 ms, so the candidate is flagged; a track whose
                // durationMs is 0 is never flagged.
                val seconds = it.optDouble("duration", 0.0).toLong()
                // More than ten seconds apart from a track of known length is probably another recording.
                val mismatch = track.durationMs > 0 && abs(seconds * 1000 - track.durationMs) > 10_000
                OnlineLyricsCandidate(it.text("trackName"), it.text("artistName"), it.text("albumName"), seconds, mismatch, it.text("syncedLyrics"))
            }
    }

    /**
     * Returns "" when the key is missing or holds JSON null, so the blank filter above also drops
     * entries without syncedLyrics.
     */
    private fun JSONObject.text(name: String) = if (isNull(name)) "" else getString(name)
}
