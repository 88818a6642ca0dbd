package com.zalrovo.mediaanvil.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.*
import androidx.compose.ui.unit.dp
import androidx.media3.common.*
import com.zalrovo.mediaanvil.R

enum class MainTab(val titleRes: Int) { Media(R.string.tab_media), Player(R.string.tab_player), Settings(R.string.tab_settings) }

/** Windows at least this wide, and wider than tall, get the navigation rail. */
val RailLayoutMinWidth = 600.dp

/** Keeps a page readable on wide windows. */
@Composable
fun CenteredPageContent(content: @Composable () -> Unit) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) { Box(Modifier.widthIn(max = 720.dp)) { content() } }
}

fun formatTime(ms: Long): String {
    val seconds = ms.coerceAtLeast(0) / 1000
    return if (seconds >= 3600) "%d:%02d:%02d".format(seconds / 3600, seconds / 60 % 60, seconds % 60) else "%d:%02d".format(seconds / 60, seconds % 60)
}

/** One row of the play queue. */
data class QueueEntry(val mediaId: String, val title: String, val artist: String)

/** Saves shuffle and repeat as they change, and tells the user when a file can't be played. */
class PlayerListener(private val library: LibraryState, private val context: Context) : Player.Listener {
    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) { library.preferences.shuffleEnabled = shuffleModeEnabled }

    override fun onRepeatModeChanged(repeatMode: Int) { library.preferences.repeatMode = repeatMode }

    override fun onPlayerError(error: PlaybackException) {
        val missing = error.errorCode == PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND
        Toast.makeText(context, if (missing) R.string.play_error_missing else R.string.play_error_generic, Toast.LENGTH_LONG).show()
    }
}
