/*
 * Shows the controller's current item with a seek slider, transport, shuffle and repeat controls,
 * the track's timed lyrics with a per-track offset, lyrics management, and the play queue with
 * drag handles. A polling effect bumps tick every 250 ms so that position, play state and current
 * item are read fresh on each recomposition, and it copies the queue into entries. The playing
 * item is matched to a library track by media id, and all lyrics state is remembered against that
 * track, so it resets when the track changes. OnlineLyricsSearch writes back into the same cues
 * and status states.
 */
package com.zalrovo.mediaanvil.ui

import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.*
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.*
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.*
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import com.zalrovo.mediaanvil.R
import com.zalrovo.mediaanvil.model.*
import com.zalrovo.mediaanvil.subtitles.*
import kotlinx.coroutines.*

@Composable
fun NowPlayingPage(library: LibraryState, controller: MediaController?, onOpenLibrary: () -> Unit) {
    val context = LocalContext.current
    // Tied to the composition, so jobs launched here are cancelled when the page leaves.
    val scope = rememberCoroutineScope { Dispatchers.Main }
    var tick by remember { mutableIntStateOf(0) }
    val entries = remember { mutableStateOf(emptyList<QueueEntry>()) }
    // -1 means that no queue row is being dragged.
    val draggingIndex = remember { mutableStateOf(-1) }
    val dragOffsetY = remember { mutableStateOf(0f) }
    // The controller's state is polled while the page is shown; the queue is left alone during a drag.
    LaunchedEffect(controller) {
        // The loop stops only when the effect is cancelled, that is, when the controller changes
        // or the page leaves. A null controller never enters it.
        while (controller != null) {
            if (draggingIndex.value < 0) entries.value = (0 until controller.mediaItemCount).map { i ->
                controller.getMediaItemAt(i).let { QueueEntry(it.mediaId, it.mediaMetadata.title?.toString().orEmpty(), it.mediaMetadata.artist?.toString().orEmpty()) }
            }
            // About four refreshes a second; the slider, the time text and the lyric highlight
            // advance at that rate.
            tick++; delay(250)
        }
    }
    // Reading tick ties this value to the polling loop, so currentMediaItem is read again on each
    // tick.
    val item = tick.let { controller?.currentMediaItem }
    if (controller == null || item == null) {
        Column(Modifier.fillMaxWidth().padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(stringResource(R.string.choose_track_hint))
            Button(onOpenLibrary) { Text(stringResource(R.string.open_library)) }
        }
        return
    }
    // Null when the playing item is not in the library. The lyrics controls are then hidden and
    // the cues stay empty.
    val track = library.tracks.firstOrNull { it.uri.toString() == item.mediaId }
    val cues = remember(track) { mutableStateOf(emptyList<SubtitleCue>()) }
    // Loaded once per track from the preferences. Changes go through setOffset, which writes both
    // the state and the preference.
    val offset = remember(track) { mutableLongStateOf(track?.let { library.preferences.lyricsOffset(it.uri) } ?: 0L) }
    val managing = remember(track) { mutableStateOf(false) }
    val status = remember(track) { mutableStateOf<String?>(null) }
    var confirmDelete by remember(track) { mutableStateOf(false) }
    var searchingOnline by remember(track) { mutableStateOf(false) }
    // Runs again when the track or the auto-load setting changes, and reads the file on the IO
    // dispatcher.
    LaunchedEffect(track, library.autoLoadLyrics) { cues.value = if (track == null) emptyList() else withContext(Dispatchers.IO) { loadLyricsOrEmpty(context, track, library.autoLoadLyrics) } }
    // A cancelled pick delivers null and changes nothing.
    val pickLyrics = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null && track != null) scope.launch { importLyrics(context, uri, track, library, cues, managing, status) }
    }
    val position = controller.currentPosition
    // Media3 reports an unknown duration as a negative value, which is clamped to 0 here.
    val duration = controller.duration.coerceAtLeast(0L)
    val onSeek: (Long) -> Unit = { controller.seekTo(it) }
    // Cues are sorted by start, so this is the last cue whose shifted start has passed. Example:
    // cues at 1000 and 5000 ms, offset 500 and position 5200: 5500 > 5200, so index 0. Before the
    // first cue the result is -1 and no line is highlighted.
    val currentCue = cues.value.indexOfLast { it.startMs + offset.longValue <= position }
    fun setOffset(ms: Long) { offset.longValue = ms; track?.let { library.preferences.setLyricsOffset(it.uri, ms) } }
    val rowHeightPx = with(LocalDensity.current) { 56.dp.toPx() }
    // Built on each composition from the row height and the shared drag states, and passed below
    // as both the drag-end and the drag-cancel handler.
    val release = QueueDragRelease(rowHeightPx, controller, draggingIndex, entries, dragOffsetY)

    LazyColumn(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        item {
            Column(Modifier.fillMaxWidth().padding(vertical = 12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(item.mediaMetadata.title?.toString().orEmpty(), style = MaterialTheme.typography.titleLarge)
                Text(item.mediaMetadata.artist?.toString().orEmpty().ifBlank { stringResource(R.string.unknown_artist) }, color = MaterialTheme.colorScheme.onSurfaceVariant)
                // The upper bound is at least 1, so an unknown duration of 0 gives the range 0..1
                // rather than an empty range, and the value is clamped into it.
                Slider(position.toFloat().coerceIn(0f, duration.toFloat()), { onSeek(it.toLong()) }, valueRange = 0f..duration.toFloat().coerceAtLeast(1f))
                Text(formatTime(position) + " / " + formatTime(duration), style = MaterialTheme.typography.labelMedium)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconToggleButton(controller.shuffleModeEnabled, { controller.shuffleModeEnabled = it }) { Icon(Icons.Filled.Shuffle, stringResource(R.string.shuffle_play)) }
                    ControlButton(Icons.Filled.SkipPrevious, R.string.previous) { controller.seekToPrevious() }
                    // Clamped at 0. Example: at 4000 ms with a 10 second step, 4000 − 10000
                    // becomes 0.
                    ControlButton(Icons.Filled.FastRewind, R.string.seek_back_action) { onSeek((position - library.preferences.seekBackSeconds * 1000L).coerceAtLeast(0L)) }
                    // isPlaying is read during composition, so the icon follows the polling tick.
                    if (controller.isPlaying) ControlButton(Icons.Filled.Pause, R.string.pause) { controller.pause() }
                    else ControlButton(Icons.Filled.PlayArrow, R.string.play) { controller.play() }
                    ControlButton(Icons.Filled.FastForward, R.string.seek_forward_action) { onSeek(position + library.preferences.seekForwardSeconds * 1000L) }
                    ControlButton(Icons.Filled.SkipNext, R.string.next) { controller.seekToNext() }
                    // Media3 numbers the modes off 0, one 1 and all 2, so the step cycles off →
                    // one → all → off.
                    IconToggleButton(controller.repeatMode != Player.REPEAT_MODE_OFF, { controller.repeatMode = (controller.repeatMode + 1) % 3 }) {
                        Icon(if (controller.repeatMode == Player.REPEAT_MODE_ONE) Icons.Filled.RepeatOne else Icons.Filled.Repeat, stringResource(R.string.repeat))
                    }
                }
                if (track != null) Row(verticalAlignment = Alignment.CenterVertically) {
                    // Each step is 500 ms. A cue is highlighted once startMs + offset ≤ position,
                    // so a negative offset brings lines in earlier and a positive one holds them
                    // back.
                    TextButton({ setOffset(offset.longValue - 500) }) { Text(stringResource(R.string.lyrics_earlier)) }
                    Text(stringResource(R.string.lyrics_offset_value, offset.longValue))
                    TextButton({ setOffset(offset.longValue + 500) }) { Text(stringResource(R.string.lyrics_later)) }
                    TextButton({ setOffset(0L) }) { Text(stringResource(R.string.lyrics_offset_reset)) }
                }
                if (track != null) TextButton({ managing.value = !managing.value }) { Text(stringResource(R.string.lyrics_manage)) }
                if (managing.value && track != null) Row {
                    // Any document type can be picked; its content is handed to importLyrics
                    // together with the cue and status states.
                    OutlinedButton({ pickLyrics.launch(arrayOf("*/*")) }) { Text(stringResource(R.string.lyrics_choose_local)) }
                    OutlinedButton({ confirmDelete = true }) { Text(stringResource(R.string.lyrics_delete)) }
                    OutlinedButton({ searchingOnline = !searchingOnline }) { Text(stringResource(R.string.online_lyrics_search)) }
                }
                // Shown only while both the manage panel and the online toggle are open.
                if (managing.value && searchingOnline && track != null) OnlineLyricsSearch(context, library, track, cues, status)
                status.value?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
                // Also shown while the lyrics are still loading, since cues starts out empty.
                if (cues.value.isEmpty()) Text(stringResource(R.string.no_lyrics), Modifier.padding(vertical = 12.dp))
            }
        }
        items(cues.value.size) { index ->
            val cue = cues.value[index]
            // With a non-zero offset the tap seeks to the shifted start. Example: a cue at 12000
            // ms with an offset of −500 seeks to 11500.
            val action = if (offset.longValue == 0L) SeekToCueAction(onSeek, cue) else SeekToTimeAction(onSeek, cue.startMs + offset.longValue)
            // The highlighted line is also marked as selected for accessibility services.
            Text(cue.text, Modifier.fillMaxWidth().clickable(onClick = action).semantics { selected = index == currentCue }.padding(vertical = 4.dp),
                color = if (index == currentCue) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                fontWeight = if (index == currentCue) FontWeight.Bold else null)
        }
        item { Text(stringResource(R.string.play_queue), Modifier.padding(vertical = 12.dp), style = MaterialTheme.typography.titleMedium) }
        // The key pairs index and media id, so the same file queued twice still gets distinct
        // keys, for example "0:x" and "3:x".
        items(entries.value.size, key = IndexedItemKey({ index, entry -> "$index:${(entry as QueueEntry).mediaId}" }, entries.value)) { index ->
            val entry = entries.value[index]
            // Compared by position in the queue, not by media id, so only one copy of a repeated
            // file is marked.
            val current = index == controller.currentMediaItemIndex
            Row(Modifier.fillMaxWidth().height(56.dp).graphicsLayer(QueueDragTranslation(draggingIndex.value == index, dragOffsetY))
                .clickable { controller.seekTo(index, 0L); controller.play() }.semantics { selected = current }, verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Filled.DragHandle, null, Modifier.pointerInput(index) {
                    // Only the handle starts a drag. Each move adds its vertical amount to
                    // dragOffsetY, which QueueDragTranslation reads for the row's graphics layer.
                    // pointerInput is keyed on the index, so the detector restarts when rows
                    // shift.
                    detectDragGestures(QueueDragStart(index, draggingIndex, dragOffsetY), release, release) { change, amount -> change.consume(); dragOffsetY.value += amount.y }
                }.padding(16.dp))
                Column {
                    Text(entry.title, color = if (current) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface)
                    Text(entry.artist.ifBlank { stringResource(R.string.unknown_artist) }, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
    // The confirm button closes the dialog first, then launches the delete in the page scope.
    if (confirmDelete && track != null) AlertDialog(
        onDismissRequest = { confirmDelete = false },
        title = { Text(stringResource(R.string.lyrics_delete_confirm_title)) },
        text = { Text(stringResource(R.string.lyrics_delete_confirm_body)) },
        confirmButton = { TextButton({ confirmDelete = false; scope.launch { deleteLyricsFile(library, track, context, offset, cues, status) } }) { Text(stringResource(R.string.confirm)) } },
        dismissButton = { TextButton({ confirmDelete = false }) { Text(stringResource(R.string.cancel)) } },
    )
}

@Composable
private fun ControlButton(icon: ImageVector, description: Int, onClick: () -> Unit) {
    IconButton(onClick) { Icon(icon, stringResource(description)) }
}

/** Searches the lyrics service by title and artist, previews a candidate and saves it as the track's lyrics. */
@Composable
private fun OnlineLyricsSearch(context: Context, library: LibraryState, track: AudioTrack, cues: MutableState<List<SubtitleCue>>, status: MutableState<String?>) {
    // OnlineLyricsSearch: the query fields start from the track's tags and reset when the track
    // changes. busy holds the string resource of the running step, or null when idle. results is
    // null until a search ends, then holds either its list or its failure. The when block gives
    // priority, in order, to a running step, an open preview, a failed or empty search, and
    // finally the result list.
    val scope = rememberCoroutineScope { Dispatchers.Main }
    val queryTitle = remember(track) { mutableStateOf(track.title) }
    val queryArtist = remember(track) { mutableStateOf(track.artist) }
    var busy by remember { mutableStateOf<Int?>(null) }
    var results by remember { mutableStateOf<Result<List<OnlineLyricsCandidate>>?>(null) }
    val preview = remember { mutableStateOf<OnlineLyricsCandidate?>(null) }
    // Each search clears the preview, runs the query on the IO dispatcher and sets busy back to
    // null when it returns; the button stays disabled meanwhile.
    val search: () -> Unit = {
        busy = R.string.online_lyrics_searching; preview.value = null
        scope.launch { results = withContext(Dispatchers.IO) { searchOnlineLyrics(track, queryTitle, queryArtist) }; busy = null }
    }
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(stringResource(R.string.online_lyrics_edit_query), style = MaterialTheme.typography.titleSmall)
        OutlinedTextField(queryTitle.value, { queryTitle.value = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.online_lyrics_query_title)) })
        OutlinedTextField(queryArtist.value, { queryArtist.value = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.online_lyrics_query_artist)) })
        Button(search, enabled = busy == null) { Text(stringResource(R.string.online_lyrics_search)) }
        val candidate = preview.value
        val found = results?.getOrNull()
        when {
            busy != null -> Text(stringResource(busy!!))
            candidate != null -> {
                Text(stringResource(R.string.online_lyrics_preview), style = MaterialTheme.typography.titleSmall)
                CandidateDetails(candidate)
                // The preview uses the same parser as the player, so the times shown are the raw
                // stamps, without any offset.
                PreviewLyrics.parse(candidate.syncedLyrics).forEach { Text(formatTime(it.startMs) + "  " + it.text, style = MaterialTheme.typography.bodySmall) }
                Row {
                    TextButton({ preview.value = null }) { Text(stringResource(R.string.online_lyrics_back_to_results)) }
                    Button({
                        busy = R.string.online_lyrics_saving
                        scope.launch {
                            // On success, the saved file is attached to the track and the cues are
                            // reloaded, so the page shows the new lyrics at once. The preview and
                            // the results are cleared, so the block returns to its empty state.
                            withContext(Dispatchers.IO) { saveLyricsCandidate(track, candidate) }.onSuccess { file ->
                                library.attachLyrics(track.uri, file)
                                cues.value = withContext(Dispatchers.IO) { library.loadLyrics(context, track) }
                                preview.value = null; results = null
                                status.value = context.getString(R.string.online_lyrics_saved)
                            }.onFailure { status.value = context.getString(R.string.online_lyrics_save_failed) }
                            // Cleared after both success and failure, which enables the search
                            // button again.
                            busy = null
                        }
                    }) { Text(stringResource(R.string.online_lyrics_confirm_save)) }
                }
            }
            // A failed search leaves found null and shows the failure text; a successful search
            // with no hits shows the not-found text. Both offer a retry.
            results?.isFailure == true || found?.isEmpty() == true -> {
                Text(stringResource(if (found == null) R.string.online_lyrics_search_failed else R.string.online_lyrics_not_found))
                TextButton(search) { Text(stringResource(R.string.online_lyrics_retry)) }
            }
            found != null -> {
                Text(stringResource(R.string.online_lyrics_choose), style = MaterialTheme.typography.titleSmall)
                // Each candidate row hands its candidate, together with the preview and status
                // states, to ApplyCandidateAction.
                found.forEach { Column(Modifier.fillMaxWidth().clickable(onClick = ApplyCandidateAction(it, preview, status))) { CandidateDetails(it) } }
            }
        }
    }
}
