/*
 * Root composable of the app. It creates a LibraryState and connects a MediaController to
 * PlaybackService in the background. On first launch it asks for storage access and then
 * notification access. It routes between the library, now-playing, settings and tag editor pages.
 * The visible page depends on three pieces of state: tab, editingTrack (which takes precedence
 * over tab) and controller, which stays null until the connection completes and is passed on as
 * nullable. One shared page lambda is shown either beside a side rail or above a bottom bar,
 * depending on window shape.
 */
package com.zalrovo.mediaanvil.ui

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.activity.compose.BackHandler
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.media3.common.PlaybackParameters
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.zalrovo.mediaanvil.model.AudioTrack
import com.zalrovo.mediaanvil.playback.PlaybackService
import kotlinx.coroutines.delay

@Composable
fun MediaAnvilApp() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember with no keys builds LibraryState once per composition, tied to a coroutine scope
    // that is cancelled when MediaAnvilApp leaves composition.
    val library = remember { LibraryState(context, scope) }
    var controller by remember { mutableStateOf<MediaController?>(null) }
    // rememberSaveable keeps the selected tab across activity recreation, while editingTrack uses
    // plain remember and is lost then.
    var tab by rememberSaveable { mutableStateOf(MainTab.Media) }
    var editingTrack by remember { mutableStateOf<AudioTrack?>(null) }
    // Back first closes the tag editor, then returns to the Media tab; on Media with no editor the
    // handler is disabled so the system handles back.
    BackHandler(enabled = editingTrack != null || tab != MainTab.Media) { if (editingTrack != null) editingTrack = null else tab = MainTab.Media }

    // The grant result is ignored; the request only runs once storage handling is done.
    val notificationPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }
    // Rescans after the dialog closes whether or not anything was granted, so the library reflects
    // whatever access now exists.
    val legacyStoragePermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { library.rescan() }
    // Returning from the all-files settings screen rescans and then chains the notification
    // prompt, so the two requests never overlap.
    val allFilesPermission = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { library.rescan(); requestNotificationAccess(context, notificationPermission) }

    DisposableEffect(Unit) {
        val token = SessionToken(context, ComponentName(context, PlaybackService::class.java))
        val future = MediaController.Builder(context, token).buildAsync()
        // The main executor makes the controller assignment and its setup run on the main thread,
        // where Compose state may be written.
        future.addListener({
            // If connecting fails, runCatching swallows the error and controller stays null.
            runCatching { future.get() }.onSuccess { mediaController ->
                mediaController.playbackParameters = PlaybackParameters(library.preferences.playbackSpeed)
                mediaController.shuffleModeEnabled = library.preferences.shuffleEnabled
                mediaController.repeatMode = library.preferences.repeatMode
                mediaController.addListener(PlayerListener(library, context))
                // Assigned only after configuration, so pages never observe a controller with
                // default settings.
                controller = mediaController
            }
        }, ContextCompat.getMainExecutor(context))
        // Releases the controller, or cancels a still-pending connection, when the composable
        // leaves composition.
        onDispose { MediaController.releaseFuture(future) }
    }
    LaunchedEffect(Unit) {
        library.startup(); library.maybeCheckForUpdate()
        // On API 30+ only all-files access counts as having storage; below that,
        // READ_EXTERNAL_STORAGE is checked.
        val needsStorage = if (Build.VERSION.SDK_INT >= 30) !Environment.isExternalStorageManager() else ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
        if (needsStorage) requestStorageAccess(context, library, legacyStoragePermission, allFilesPermission) else requestNotificationAccess(context, notificationPermission)
    }
    val playerPage: @Composable () -> Unit = {
        when {
            // An open tag editor replaces every tab.
            editingTrack != null -> {
                // The !! is needed because a delegated var cannot be smart-cast after the null
                // check.
                TagEditorPage(library, controller, editingTrack!!, { editingTrack = null })
            }
            else -> when (tab) {
                // Library and Settings are wrapped in CenteredPageContent; the now-playing page
                // fills the area itself.
                MainTab.Media -> CenteredPageContent {
                    LibraryPage(
                        library,
                        controller,
                        { requestStorageAccess(context, library, legacyStoragePermission, allFilesPermission) },
                        { tab = MainTab.Player },
                        { tab = MainTab.Settings },
                        { editingTrack = it }
                    )
                }
                MainTab.Player -> NowPlayingPage(library, controller, { tab = MainTab.Media })
                MainTab.Settings -> CenteredPageContent { SettingsPage(library, controller) }
            }
        }
    }

    // Polls the sleep timer's close marker; a close recorded within the last 20 seconds finishes the app.
    LaunchedEffect(Unit) {
        while (true) {
            // With a 2-second poll, a recorded close is acted on within about 2 seconds.
            delay(2_000)
            val closedAt = library.preferences.sleepTimerClosedAt
            if (closedAt != 0L) {
                // The marker is cleared before its age is checked, so each recorded close is
                // handled once even when it is too old to act on.
                library.preferences.sleepTimerClosedAt = 0L
                // Example: a marker written 5_000 ms ago passes 5_000 < 20_000 and finishes the
                // task; one 60_000 ms old is only cleared.
                if (System.currentTimeMillis() - closedAt < 20_000L) {
                    (context as? Activity)?.finishAffinity()
                }
            }
        }
    }

    BoxWithConstraints(Modifier.fillMaxSize()) {
        // The rail needs enough width, a landscape shape and no open editor; a square window of
        // the same width still gets the bottom bar.
        val railLayout = maxWidth >= RailLayoutMinWidth && maxWidth > maxHeight && editingTrack == null
        if (railLayout) {
            // Padding is consumed here so inner pages do not apply the same window insets again.
            Scaffold(containerColor = MaterialTheme.colorScheme.background) { padding ->
                Row(Modifier.fillMaxSize().padding(padding).consumeWindowInsets(padding)) {
                    RailNavigation(tab) { tab = it }
                    VerticalDivider(); Box(Modifier.weight(1f).fillMaxHeight()) { playerPage() }
                }
            }
        } else Scaffold(
            bottomBar = { if (editingTrack == null) {
                // A wide portrait window reuses the rail width threshold to pick the large bar:
                // 148 dp tall with 112 dp rounded highlights, versus 104 dp tall with 68 dp
                // circles.
                val largeNavigation = maxWidth >= RailLayoutMinWidth; val targetSize = if (largeNavigation) 112.dp else 68.dp
                NavigationBar(Modifier.height(if (largeNavigation) 148.dp else 104.dp), containerColor = MaterialTheme.colorScheme.surface) {
                    Row(Modifier.fillMaxWidth()) {
                        // Tabs appear in enum declaration order, each cell taking an equal share
                        // of the width.
                        MainTab.entries.forEach { item ->
                            val selected = tab == item
                            // The whole cell is clickable, not only the highlighted surface.
                            Box(Modifier.weight(1f).fillMaxHeight().clickable { tab = item }, contentAlignment = Alignment.Center) {
                                Surface(Modifier.size(targetSize, targetSize), shape = if (largeNavigation) RoundedCornerShape(28.dp) else CircleShape, color = if (selected) MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.55f) else Color.Transparent) {
                                    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
                                        Icon(tabIcon(item), null, Modifier.size(if (largeNavigation) 38.dp else 28.dp), tint = if (selected) MaterialTheme.colorScheme.onPrimaryContainer else MaterialTheme.colorScheme.onSurfaceVariant)
                                        Text(stringResource(item.titleRes), color = if (selected) MaterialTheme.colorScheme.onPrimaryContainer else MaterialTheme.colorScheme.onSurfaceVariant, style = if (largeNavigation) MaterialTheme.typography.titleMedium else MaterialTheme.typography.labelMedium)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            },
            containerColor = MaterialTheme.colorScheme.background,
        ) { padding ->
            Box(Modifier.fillMaxSize().padding(padding).consumeWindowInsets(padding), contentAlignment = Alignment.TopStart) { playerPage() }
        }
    }
}

/**
 * Runtime notification permission exists only from API 33, so older versions never prompt.
 */
private fun requestNotificationAccess(context: Context, notificationPermission: ManagedActivityResultLauncher<String, Boolean>) {
    if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
        notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
}

/**
 * Also passed to the library page for retrying. On API 30+ it opens the all-files settings screen
 * unless access is already held, in which case it rescans at once. Below API 30 it requests only
 * the storage permissions still missing.
 */
fun requestStorageAccess(
    context: Context,
    library: LibraryState,
    legacyStoragePermission: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    allFilesPermission: ManagedActivityResultLauncher<Intent, ActivityResult>,
) {
    if (Build.VERSION.SDK_INT >= 30) {
        if (!Environment.isExternalStorageManager()) {
            val appSpecificIntent = Intent(
                "android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION",
                Uri.parse("package:${context.packageName}"),
            )
            // The per-app settings screen is tried first; if launching it throws, the generic
            // all-files list is opened instead.
            runCatching { allFilesPermission.launch(appSpecificIntent) }.onFailure {
                allFilesPermission.launch(Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION"))
            }
        } else library.rescan()
    } else {
        // Only permissions not yet granted are collected, so a fully granted device skips the
        // dialog.
        val permissions = buildList {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                add(Manifest.permission.READ_EXTERNAL_STORAGE)
            if (
                Build.VERSION.SDK_INT <= 29 &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            ) {
                add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }
        // With nothing missing it rescans directly; otherwise the legacyStoragePermission callback
        // rescans after the dialog.
        if (permissions.isEmpty()) library.rescan()
        else legacyStoragePermission.launch(permissions.toTypedArray())
    }
}

/**
 * As an exhaustive when over MainTab, adding a tab fails to compile until it gets an icon here.
 */
private fun tabIcon(tab: MainTab): ImageVector = when (tab) {
    MainTab.Media -> Icons.Filled.LibraryMusic
    MainTab.Player -> Icons.Filled.PlayCircle
    MainTab.Settings -> Icons.Filled.Settings
}
/**
 * Fixed 132 dp column with each tab weighted equally over the full height, using the same
 * selection colors as the bottom bar.
 */
@Composable
private fun RailNavigation(tab: MainTab, onSelect: (MainTab) -> Unit) {
    Column(Modifier.fillMaxHeight().width(132.dp).background(MaterialTheme.colorScheme.surface), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
        MainTab.entries.forEach { item ->
            val selected = tab == item; Box(Modifier.fillMaxWidth().weight(1f).clickable { onSelect(item) }, contentAlignment = Alignment.Center) {
                Surface(Modifier.size(104.dp, 104.dp), shape = RoundedCornerShape(24.dp), color = if (selected) MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.55f) else Color.Transparent) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) { Icon(tabIcon(item), null, Modifier.size(34.dp), tint = if (selected) MaterialTheme.colorScheme.onPrimaryContainer else MaterialTheme.colorScheme.onSurfaceVariant); Spacer(Modifier.height(6.dp)); Text(stringResource(item.titleRes), color = if (selected) MaterialTheme.colorScheme.onPrimaryContainer else MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.titleSmall) }
                }
            }
        }
    }
}
