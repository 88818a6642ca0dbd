/*
 * Ends a queue drag: it turns the vertical drag offset into whole rows, asks the controller to
 * move the item, then clears the shared drag state.
 */
package com.zalrovo.mediaanvil.ui

import androidx.compose.runtime.MutableState
import androidx.media3.session.MediaController
import kotlin.math.round

/** Moves the dragged item by the number of rows it was dragged, then clears the drag state. */
internal class QueueDragRelease(
    private val rowHeightPx: Float,
    private val controller: MediaController?,
    private val draggingIndex: MutableState<Int>,
    private val entries: MutableState<List<QueueEntry>>,
    private val dragOffsetY: MutableState<Float>,
) : () -> Unit {
    override fun invoke() {
        val from = draggingIndex.value
        if (from in entries.value.indices && dragOffsetY.value != 0f) {
            // Rounds to the nearest row: 130 px with 60 px rows gives 2.17, so shift 2 and row 3
            // goes to 5, clamped to the last index.
            val shift = round(dragOffsetY.value / rowHeightPx).toInt()
            val to = (from + shift).coerceIn(0, entries.value.lastIndex)
            if (to != from) controller?.moveMediaItem(from, to)
        }
        // -1 means no row is dragged, and this reset runs even when nothing moved.
        draggingIndex.value = -1
        dragOffsetY.value = 0f
    }
}
