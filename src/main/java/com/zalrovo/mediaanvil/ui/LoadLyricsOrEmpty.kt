package com.zalrovo.mediaanvil.ui

import android.content.Context

import com.zalrovo.mediaanvil.model.AudioTrack
import com.zalrovo.mediaanvil.model.SubtitleCue
import com.zalrovo.mediaanvil.subtitles.PreviewLyrics

// Lyrics loading is best-effort: any failure yields an empty cue list.
internal suspend fun loadLyricsOrEmpty(
    context: Context,
    track: AudioTrack,
    autoLoadExternal: Boolean,
): List<SubtitleCue> = runCatching {
    // Exceptions from the loader never reach the caller, so a failed load looks the same as one
    // that found no cues.
    PreviewLyrics.load(context, track, autoLoadExternal)
}.getOrDefault(emptyList())
