/*
 * Click handler that seeks to the start time of its bound cue, in milliseconds.
 */
package com.zalrovo.mediaanvil.ui

import com.zalrovo.mediaanvil.model.SubtitleCue

internal class SeekToCueAction(
    private val onSeek: (Long) -> Unit,
    private val cue: SubtitleCue,
) : () -> Unit {
    override fun invoke() = onSeek(cue.startMs)
}
