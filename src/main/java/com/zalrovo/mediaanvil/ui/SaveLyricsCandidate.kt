package com.zalrovo.mediaanvil.ui

import com.zalrovo.mediaanvil.model.AudioTrack
import com.zalrovo.mediaanvil.subtitles.LyricsFileStore
import com.zalrovo.mediaanvil.subtitles.OnlineLyricsCandidate
import java.io.File

/** Saves a chosen candidate's synced lyrics to a lyrics file for the track. */
internal fun saveLyricsCandidate(
    track: AudioTrack,
    candidate: OnlineLyricsCandidate,
): Result<File> = runCatching { LyricsFileStore.save(track, candidate.syncedLyrics) }
