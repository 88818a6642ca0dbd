package com.zalrovo.mediaanvil.ui

import androidx.compose.runtime.MutableState
import com.zalrovo.mediaanvil.model.AudioTrack
import com.zalrovo.mediaanvil.subtitles.OnlineLyricsCandidate
import com.zalrovo.mediaanvil.subtitles.OnlineLyricsClient

/** Searches online lyrics with the two query fields; a blank artist is passed as null. */
internal fun searchOnlineLyrics(
    track: AudioTrack,
    queryTitle: MutableState<String>,
    queryArtist: MutableState<String>,
): Result<List<OnlineLyricsCandidate>> = runCatching {
    // Runs on the caller's thread; any exception from the search comes back as a failure result.
    OnlineLyricsClient.search(
        track,
        queryTitle.value,
        queryArtist.value.ifBlank { null },
    )
}
