/*
 * Builds the settings screen, where playback seek steps, a sleep timer, theme mode, lyrics
 * auto-loading, JSON backup export and import, and an update check are handled. Most controls
 * write straight to library.preferences and also keep a remembered Compose state that the widgets
 * read. The three suspend helpers do their blocking work on Dispatchers.IO, then report through
 * the shared message state, whose text appears at the top of the column. An import only runs after
 * the user confirms the dialog that importUri drives.
 */
package com.zalrovo.mediaanvil.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.*
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.media3.session.MediaController
import com.zalrovo.mediaanvil.R
import com.zalrovo.mediaanvil.data.PlayerDataBackup
import com.zalrovo.mediaanvil.ui.theme.ThemeController
import com.zalrovo.mediaanvil.ui.theme.ThemeMode
import com.zalrovo.mediaanvil.update.AppUpdateChecker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

/**
 * Fetches the latest release off the main thread, and runCatching turns any thrown exception into
 * the failure branch. A newer release goes to the library rather than to the message line.
 */
private suspend fun checkForUpdate(
    checkingUpdate: MutableState<Boolean>,
    context: Context,
    currentVersion: String,
    library: LibraryState,
    message: MutableState<String?>,
) {
    val result = withContext(Dispatchers.IO) {
        runCatching { AppUpdateChecker.fetchLatest() }
    }
    // Cleared before the result is examined, so the check button is enabled again whether the
    // fetch returned a release, returned null or threw.
    checkingUpdate.value = false
    result.onSuccess { release ->
        when {
            release == null -> message.value = context.getString(R.string.update_no_release)
            // Only when the release tag counts as newer than the installed version is the release
            // reported. An equal or older tag gives the "latest" message.
            AppUpdateChecker.isNewer(
                release.tagName,
                currentVersion,
            ) -> library.reportUpdateRelease(release)

            else -> message.value = context.getString(R.string.update_latest)
        }
    }
    result.onFailure {
        message.value = context.getString(R.string.update_failed)
    }
}

/**
 * Restores a backup into preferences, then copies the restored values back into UI state. On
 * failure the local state and theme are left as they were, and only the error message is set.
 */
private suspend fun importBackup(
    context: Context,
    uri: Uri,
    library: LibraryState,
    seekBackSeconds: MutableIntState,
    seekForwardSeconds: MutableIntState,
    message: MutableState<String?>,
) {
    val result = withContext(Dispatchers.IO) {
        runCatching { PlayerDataBackup.import(context, uri, library.preferences) }
    }
    if (result.isSuccess) {
        // Without these writes the sliders would keep showing the pre-import values, because they
        // read these states rather than preferences.
        seekBackSeconds.intValue = library.preferences.seekBackSeconds
        seekForwardSeconds.intValue = library.preferences.seekForwardSeconds
        ThemeController.setMode(library.preferences.themeMode)
        library.reloadAfterPreferencesRestore()
        message.value = context.getString(R.string.backup_imported)
    } else {
        message.value = context.getString(R.string.backup_import_failed)
    }
}

/**
 * Writes the backup to the document the user created and sets a success or failure message.
 */
private suspend fun exportBackup(
    context: Context,
    uri: Uri,
    library: LibraryState,
    message: MutableState<String?>,
) {
    val result = withContext(Dispatchers.IO) {
        runCatching { PlayerDataBackup.export(context, uri, library.preferences) }
    }
    message.value = context.getString(
        if (result.isSuccess) R.string.backup_exported else R.string.backup_export_failed,
    )
}

@Composable
fun SettingsPage(library: LibraryState, controller: MediaController?) {
    val context = LocalContext.current
    // The scope runs on the main dispatcher, so the state writes the helpers make after
    // withContext return there.
    val scope = rememberCoroutineScope { Dispatchers.Main }
    val preferences = library.preferences
    // These states feed the sliders, and importBackup refreshes them after a restore.
    val seekBackSeconds = remember { mutableIntStateOf(preferences.seekBackSeconds) }
    val seekForwardSeconds = remember { mutableIntStateOf(preferences.seekForwardSeconds) }
    val message = remember { mutableStateOf<String?>(null) }
    val checkingUpdate = remember { mutableStateOf(false) }
    // Draft sleep-timer settings; nothing takes effect until the Set button passes them to
    // setSleepTimer.
    var sleepMinutes by remember { mutableIntStateOf(30) }
    var sleepCloseApp by remember { mutableStateOf(false) }
    var importUri by remember { mutableStateOf<Uri?>(null) }
    // The picker returns a null uri when the user cancels, and then no export starts.
    val exportPicker = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        if (uri != null) scope.launch { exportBackup(context, uri, library, message) }
    }
    // Picking a file only stores its uri, which opens the confirmation dialog further down.
    val importPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { importUri = it }
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Ticks now once a second while a timer is running, so the remaining-time text recomposes. A
    // change of sleepTimerEndsAt restarts the effect, and a value of 0 ends the loop. For example,
    // an end 90 000 ms ahead shows formatTime(90000), then formatTime(89000) a second later.
    LaunchedEffect(library.sleepTimerEndsAt) { while (library.sleepTimerEndsAt > 0) { now = System.currentTimeMillis(); delay(1_000) } }

    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        message.value?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
        Section(R.string.settings_playback_section)
        Text(stringResource(R.string.seek_back_setting) + ": " + stringResource(R.string.seconds_value, seekBackSeconds.intValue))
        // Ten steps over 5..60 give twelve positions five seconds apart (5, 10, …, 60), and
        // roundToInt turns the float into whole seconds.
        Slider(seekBackSeconds.intValue.toFloat(), { seekBackSeconds.intValue = it.roundToInt(); preferences.seekBackSeconds = it.roundToInt() }, valueRange = 5f..60f, steps = 10)
        Text(stringResource(R.string.seek_forward_setting) + ": " + stringResource(R.string.seconds_value, seekForwardSeconds.intValue))
        Slider(seekForwardSeconds.intValue.toFloat(), { seekForwardSeconds.intValue = it.roundToInt(); preferences.seekForwardSeconds = it.roundToInt() }, valueRange = 5f..60f, steps = 10)
        Text(stringResource(R.string.sleep_timer), style = MaterialTheme.typography.titleSmall)
        Text(stringResource(R.string.sleep_timer_minutes, sleepMinutes))
        // With 118 steps over 1..120 there are 120 positions, one for each minute.
        Slider(sleepMinutes.toFloat(), { sleepMinutes = it.roundToInt() }, valueRange = 1f..120f, steps = 118)
        SwitchRow(R.string.sleep_close_app, sleepCloseApp) { sleepCloseApp = it }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button({ library.setSleepTimer(sleepMinutes, sleepCloseApp, controller) }) { Text(stringResource(R.string.sleep_timer_set)) }
            // Passing 0 minutes to setSleepTimer is how the timer is switched off.
            OutlinedButton({ library.setSleepTimer(0, false, controller) }) { Text(stringResource(R.string.sleep_timer_off)) }
        }
        if (library.sleepTimerEndsAt > 0) Text(stringResource(R.string.sleep_timer_remaining, formatTime(library.sleepTimerEndsAt - now)))

        Section(R.string.settings_appearance_section)
        Text(stringResource(R.string.theme_mode))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The whole row is selectable, so a tap saves the mode to preferences and applies it
            // through ThemeController. The RadioButton has a null onClick and only shows the
            // selection.
            listOf(ThemeMode.System to R.string.theme_system, ThemeMode.Light to R.string.theme_light, ThemeMode.Dark to R.string.theme_dark).forEach { (mode, label) ->
                Row(Modifier.selectable(ThemeController.mode == mode) { preferences.themeMode = mode; ThemeController.setMode(mode) }, verticalAlignment = Alignment.CenterVertically) {
                    RadioButton(ThemeController.mode == mode, null); Text(stringResource(label))
                }
            }
        }

        Section(R.string.settings_general_section)
        // Updates the library's value and also saves it to preferences.
        SwitchRow(R.string.auto_load_lyrics, library.autoLoadLyrics) { library.autoLoadLyrics = it; preferences.autoLoadLyrics = it }
        Text(stringResource(R.string.auto_load_lyrics_hint), style = MaterialTheme.typography.bodySmall)

        Section(R.string.settings_data_section)
        Text(stringResource(R.string.backup_hint), style = MaterialTheme.typography.bodySmall)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton({ exportPicker.launch("mediaanvil-backup.json") }) { Text(stringResource(R.string.backup_export)) }
            OutlinedButton({ importPicker.launch(arrayOf("application/json", "*/*")) }) { Text(stringResource(R.string.backup_import)) }
        }

        Section(R.string.settings_about_section)
        val version = remember { context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty() }
        // The flag is set before the launch, so the button disables at once and a second check
        // cannot start while one is running.
        Button({ checkingUpdate.value = true; scope.launch { checkForUpdate(checkingUpdate, context, version, library, message) } }, enabled = !checkingUpdate.value) {
            Text(stringResource(if (checkingUpdate.value) R.string.update_checking else R.string.update_check))
        }
    }
    // The dialog stays while importUri is non-null, and both buttons clear it first. The let has
    // already captured uri, so the launched import still receives it.
    importUri?.let { uri ->
        AlertDialog(
            onDismissRequest = { importUri = null },
            title = { Text(stringResource(R.string.backup_import_confirm_title)) },
            text = { Text(stringResource(R.string.backup_import_confirm_body)) },
            confirmButton = { TextButton({ importUri = null; scope.launch { importBackup(context, uri, library, seekBackSeconds, seekForwardSeconds, message) } }) { Text(stringResource(R.string.confirm)) } },
            dismissButton = { TextButton({ importUri = null }) { Text(stringResource(R.string.cancel)) } },
        )
    }
}

@Composable
private fun Section(title: Int) {
    // Section heading with extra top padding to separate groups.
    Text(stringResource(title), Modifier.padding(top = 16.dp), style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.primary)
}

@Composable
private fun SwitchRow(label: Int, checked: Boolean, onChange: (Boolean) -> Unit) {
    // The whole row handles toggling, and the Switch gets a null callback, so a tap anywhere on
    // the row calls onChange exactly once with the flipped value.
    Row(Modifier.fillMaxWidth().toggleable(checked, onValueChange = onChange), verticalAlignment = Alignment.CenterVertically) {
        Text(stringResource(label), Modifier.weight(1f)); Switch(checked, null)
    }
}
