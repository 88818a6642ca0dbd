/*
 * Renders one online lyrics candidate as a left-aligned column: the track name, then a single
 * artist and album line, then the duration, plus an error-colored warning only when the candidate
 * is flagged as a possible mismatch.
 */
package com.zalrovo.mediaanvil.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.zalrovo.mediaanvil.R
import com.zalrovo.mediaanvil.subtitles.OnlineLyricsCandidate

@Composable
internal fun CandidateDetails(candidate: OnlineLyricsCandidate) {
    Column(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(text = candidate.trackName, style = MaterialTheme.typography.bodyLarge)
        // Blank parts are dropped before joining, so a missing album shows just the artist with no
        // dangling separator, and two blank parts give an empty line.
        Text(
            text = listOf(candidate.artistName, candidate.albumName)
                .filter { it.isNotBlank() }
                .joinToString(" · "),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            text = stringResource(
                R.string.online_lyrics_duration,
                formatTime(candidate.durationSeconds * 1_000L),
            ),
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.primary,
        )
        if (candidate.possibleMismatch) {
            Text(
                text = stringResource(R.string.online_lyrics_possible_mismatch),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.error,
            )
        }
    }
}
