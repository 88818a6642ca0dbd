package com.zalrovo.mediaanvil.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

/** Marks the row at [position] as dragged and resets the offset. */
internal class QueueDragStart(
    private val position: Int,
    private val draggingIndex: MutableState<Int>,
    private val dragOffsetY: MutableState<Float>,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // The touch offset is ignored; the drag is tracked only as vertical displacement starting
        // from zero.
        draggingIndex.value = position
        dragOffsetY.value = 0f
    }
}
