package com.zalrovo.mediaanvil.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.zalrovo.mediaanvil.R
import com.zalrovo.mediaanvil.data.PlayerDataBackup
import com.zalrovo.mediaanvil.ui.theme.ThemeController
import com.zalrovo.mediaanvil.update.AppUpdateChecker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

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
    // Cleared before the result is inspected, so the checking flag resets on both success and
    // failure.
    checkingUpdate.value = false
    result.onSuccess { release ->
        when {
            release == null -> message.value = context.getString(R.string.update_no_release)
            // A newer tag goes to the library instead of a message. A null release gets its own
            // message, separate from a failed fetch.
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

private suspend fun importBackup(
    context: Context,
    uri: Uri,
    library: LibraryState,
    seekBackSeconds: MutableIntState,
    seekForwardSeconds: MutableIntState,
    message: MutableState<String?>,
) {
    // Any exception from the import is captured in the result, so a bad file only sets the failure
    // message.
    val result = withContext(Dispatchers.IO) {
        runCatching { PlayerDataBackup.import(context, uri, library.preferences) }
    }
    if (result.isSuccess) {
        // The import writes into library.preferences, so the seek values and theme held by the UI
        // are re-read from it here to match the restored data.
        seekBackSeconds.intValue = library.preferences.seekBackSeconds
        seekForwardSeconds.intValue = library.preferences.seekForwardSeconds
        ThemeController.setMode(library.preferences.themeMode)
        library.reloadAfterPreferencesRestore()
        message.value = context.getString(R.string.backup_imported)
    } else {
        message.value = context.getString(R.string.backup_import_failed)
    }
}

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
