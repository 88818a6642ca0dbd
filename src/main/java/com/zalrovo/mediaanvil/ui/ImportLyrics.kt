/*
 * Copies a picked lyrics file on the IO dispatcher, links it to the track in the library, reloads
 * the cues and closes lyrics management; if the copy throws, only a failure status message is set.
 */
package com.zalrovo.mediaanvil.ui

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.zalrovo.mediaanvil.R
import com.zalrovo.mediaanvil.model.AudioTrack
import com.zalrovo.mediaanvil.model.SubtitleCue
import com.zalrovo.mediaanvil.subtitles.LyricsFileStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Imports a picked lyrics file, attaches it to the track and reloads the cues. */
internal suspend fun importLyrics(
    context: Context,
    uri: Uri,
    track: AudioTrack,
    library: LibraryState,
    cues: MutableState<List<SubtitleCue>>,
    managingLyrics: MutableState<Boolean>,
    statusMessage: MutableState<String?>,
) {
    // runCatching keeps the copy's exception in the Result, so a failed import is reported instead
    // of thrown.
    val result = withContext(Dispatchers.IO) {
        runCatching { LyricsFileStore.importFromUri(context, uri, track) }
    }
    // Only the copy is wrapped, so exceptions from attachLyrics or loadLyrics propagate to the
    // caller.
    result.onSuccess { file ->
        library.attachLyrics(track.uri, file)
        cues.value = withContext(Dispatchers.IO) { library.loadLyrics(context, track) }
        managingLyrics.value = false
        statusMessage.value = null
        Toast.makeText(context, R.string.lyrics_imported, Toast.LENGTH_SHORT).show()
    }
    result.onFailure {
        statusMessage.value = context.getString(R.string.lyrics_import_failed)
    }
}
