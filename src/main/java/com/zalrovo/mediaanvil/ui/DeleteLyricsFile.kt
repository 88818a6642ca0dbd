/*
 * Deletes a track's stored lyrics file and, if that succeeds, brings library and screen state in
 * line; in every case it sets a status message from string resources.
 */
package com.zalrovo.mediaanvil.ui

import android.content.Context
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import com.zalrovo.mediaanvil.R
import com.zalrovo.mediaanvil.model.AudioTrack
import com.zalrovo.mediaanvil.model.SubtitleCue
import com.zalrovo.mediaanvil.subtitles.LyricsFileStore

internal suspend fun deleteLyricsFile(
    library: LibraryState,
    track: AudioTrack,
    context: Context,
    lyricsOffsetMsState: MutableLongState,
    cuesState: MutableState<List<SubtitleCue>>,
    statusMessageState: MutableState<String?>,
) {
    // Deletion runs off the main thread; any failure counts as not deleted.
    val deleted = withContext(Dispatchers.IO) { runCatching { LyricsFileStore.delete(track) }.getOrDefault(false) }
    // Only a confirmed delete detaches the lyrics, so a failed one leaves library, offset and cues
    // untouched apart from the message.
    if (deleted) {
        library.detachLyrics(track.uri)
        // The saved offset is reset together with the lyrics.
        library.preferences.setLyricsOffset(track.uri, 0L)
        lyricsOffsetMsState.longValue = 0L
        // Cues are emptied so the screen stops showing lyrics whose file is gone.
        cuesState.value = emptyList()
        statusMessageState.value = context.getString(R.string.lyrics_deleted)
    } else {
        statusMessageState.value = context.getString(R.string.lyrics_delete_failed)
    }
}
