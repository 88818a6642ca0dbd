package com.zalrovo.mediaanvil.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.GraphicsLayerScope

/** Moves the dragged queue row along with the finger. */
internal class QueueDragTranslation(
    private val dragging: Boolean,
    private val dragOffsetY: MutableState<Float>,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        // Reading the offset inside the layer block redraws only the layer on each drag change.
        if (dragging) graphicsLayer.translationY = dragOffsetY.value
    }
}
