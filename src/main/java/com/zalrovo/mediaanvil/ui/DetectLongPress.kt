/*
 * Waits during a press for up to 600 ms; if the finger is still down when time runs out, it plays
 * long-press haptics and calls the callback.
 */
package com.zalrovo.mediaanvil.ui

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import kotlinx.coroutines.withTimeoutOrNull

/** Fires a haptic + [onLongPress] once the press outlives the threshold. */
internal suspend fun PressGestureScope.detectLongPress(
    haptics: HapticFeedback,
    onLongPress: () -> Unit,
) {
    // withTimeoutOrNull gives null only on timeout, so an earlier release or cancel skips the long
    // press.
    val released = withTimeoutOrNull(600) { tryAwaitRelease() }
    if (released == null) {
        haptics.performHapticFeedback(HapticFeedbackType.LongPress)
        onLongPress()
    }
}
