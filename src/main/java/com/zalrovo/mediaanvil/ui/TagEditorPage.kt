/*
 * Shows an editor for the title and artist tags of one audio track and writes the edits back into
 * the file with jaudiotagger. All state is keyed to the track, so opening another track clears the
 * fields and the message. A LaunchedEffect reads the tags on the IO dispatcher when the page
 * opens. Save writes the tags, then shows a toast, calls library.rescan() and closes the page; any
 * failure puts an error text above the fields instead. An unsupported extension disables both
 * fields and Save, but Back stays usable.
 */
package com.zalrovo.mediaanvil.ui

import android.widget.Toast
import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.media3.session.MediaController
import com.zalrovo.mediaanvil.R
import com.zalrovo.mediaanvil.model.AudioTrack
import kotlinx.coroutines.*
import org.jaudiotagger.audio.*
import org.jaudiotagger.tag.FieldKey

@Composable
fun TagEditorPage(library: LibraryState, controller: MediaController?, track: AudioTrack, onClose: () -> Unit) {
    val context = LocalContext.current
    // Coroutines launched here start on Main, so the toast, the state writes and onClose after
    // each withContext(IO) run on the UI thread.
    val scope = rememberCoroutineScope { Dispatchers.Main }
    // The extension check ignores case, so a .WAV file counts as supported just like .wav.
    val supported = remember(track) { SupportedFileFormat.values().any { it.filesuffix.equals(track.file.extension, true) } }
    var title by remember(track) { mutableStateOf("") }
    var artist by remember(track) { mutableStateOf("") }
    var message by remember(track) { mutableStateOf<String?>(null) }
    LaunchedEffect(track) {
        // An unsupported file never reaches AudioFileIO; the fields stay empty and only the
        // message is set.
        if (!supported) { message = context.getString(R.string.tag_unsupported_format); return@LaunchedEffect }
        // runCatching catches read errors, which become the read-failed message; a file with no
        // tag gives a null tag, and orEmpty turns that into empty fields.
        withContext(Dispatchers.IO) { runCatching { AudioFileIO.read(track.file).tag } }
            .onSuccess { title = it?.getFirst(FieldKey.TITLE).orEmpty(); artist = it?.getFirst(FieldKey.ARTIST).orEmpty() }
            .onFailure { message = context.getString(R.string.tag_read_failed) }
    }
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(stringResource(R.string.tag_editor_title), style = MaterialTheme.typography.titleLarge)
        Text(stringResource(R.string.tag_editor_hint), style = MaterialTheme.typography.bodySmall)
        message?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        OutlinedTextField(title, { title = it }, Modifier.fillMaxWidth(), enabled = supported, label = { Text(stringResource(R.string.tag_title)) })
        OutlinedTextField(artist, { artist = it }, Modifier.fillMaxWidth(), enabled = supported, label = { Text(stringResource(R.string.tag_artist)) })
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            TextButton(onClose) { Text(stringResource(R.string.back)) }
            Button({
                scope.launch {
                    val saved = withContext(Dispatchers.IO) {
                        runCatching {
                            val audio = AudioFileIO.read(track.file)
                            // tagOrCreateAndSetDefault gives an untagged file a new tag, so saving
                            // works on files that had none; any exception up to commit makes saved
                            // false.
                            audio.tagOrCreateAndSetDefault.apply { setField(FieldKey.TITLE, title); setField(FieldKey.ARTIST, artist) }
                            audio.commit()
                        }.isSuccess
                    }
                    if (saved) {
                        Toast.makeText(context, R.string.tag_saved, Toast.LENGTH_SHORT).show()
                        library.rescan(); onClose()
                    } else message = context.getString(R.string.tag_save_failed)
                }
            }, enabled = supported) { Text(stringResource(R.string.tag_save)) }
        }
    }
}
