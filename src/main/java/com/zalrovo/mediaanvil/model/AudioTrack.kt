package com.zalrovo.mediaanvil.model

import android.net.Uri
import java.io.File

/** An audio file of the library; blank tags are left blank for the pages to fill. */
data class AudioTrack(val uri: Uri, val file: File, val title: String, val artist: String, val durationMs: Long)

/** One timed lyrics line. */
data class SubtitleCue(val startMs: Long, val text: String)
