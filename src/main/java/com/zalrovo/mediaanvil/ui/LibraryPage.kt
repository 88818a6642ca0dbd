/*
 * Lists the scanned tracks in a lazy column. An update banner appears first while LibraryState
 * holds a release, and an empty-state panel with storage and rescan actions appears when there are
 * no tracks. A tap replaces the MediaController's queue with the whole library and starts at the
 * tapped row; a long press goes to the tag editor. The controller can be null, in which case a tap
 * does nothing.
 */
package com.zalrovo.mediaanvil.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.*
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.media3.common.*
import androidx.media3.session.MediaController
import com.zalrovo.mediaanvil.R
import com.zalrovo.mediaanvil.model.AudioTrack

@Composable
fun LibraryPage(
    library: LibraryState,
    controller: MediaController?,
    onStorage: () -> Unit,
    onPlayer: () -> Unit,
    onSettings: () -> Unit,
    onEditTags: (AudioTrack) -> Unit,
) {
    val haptics = LocalHapticFeedback.current
    LazyColumn(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        // The banner stays until updateRelease is cleared, either by the dismiss button here or by
        // LibraryState setting another release.
        library.updateRelease?.let { release ->
            item {
                Card(Modifier.fillMaxWidth().padding(12.dp)) {
                    Column(Modifier.padding(16.dp)) {
                        Text(stringResource(R.string.update_banner_title), style = MaterialTheme.typography.titleMedium)
                        Text(stringResource(R.string.update_available, release.tagName))
                        // Blank release notes fall back to a fixed message.
                        Text(release.notes.ifBlank { stringResource(R.string.update_no_notes) }, style = MaterialTheme.typography.bodySmall)
                        TextButton({ library.updateRelease = null }) { Text(stringResource(R.string.update_dismiss)) }
                    }
                }
            }
        }
        // Also shown while the first scan is still running, because tracks stays empty until
        // rescan publishes its result.
        if (library.tracks.isEmpty()) item {
            Column(Modifier.fillMaxWidth().padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(stringResource(R.string.no_tracks), style = MaterialTheme.typography.titleMedium)
                Text(stringResource(R.string.storage_access_hint))
                Button(onStorage) { Text(stringResource(R.string.storage_access_action)) }
                OutlinedButton({ library.rescan() }) { Text(stringResource(R.string.rescan)) }
            }
        }
        // The uri string is unique per file, so rows keep their identity across rescans.
        items(library.tracks, key = { it.uri.toString() }) { track ->
            val artist = track.artist.ifBlank { stringResource(R.string.unknown_artist) }
            // Keyed on the track, so gesture detection restarts when the row is bound to a
            // different track.
            Column(Modifier.fillMaxWidth().pointerInput(track) {
                detectTapGestures(
                    onPress = { detectLongPress(haptics) { onEditTags(track) } },
                    // The long press is handled in onPress; this only keeps a long press from also counting as a tap.
                    onLongPress = { },
                    onTap = {
                        val items = library.tracks.map {
                            MediaItem.Builder().setMediaId(it.uri.toString()).setUri(it.uri)
                                .setMediaMetadata(MediaMetadata.Builder().setTitle(it.title).setArtist(it.artist).build()).build()
                        }
                        controller?.run { setMediaItems(items, library.tracks.indexOf(track), 0L); prepare(); play() }
                    },
                )
            }.padding(horizontal = 16.dp, vertical = 10.dp)) {
                Text(track.title, style = MaterialTheme.typography.bodyLarge)
                Text(artist, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}
