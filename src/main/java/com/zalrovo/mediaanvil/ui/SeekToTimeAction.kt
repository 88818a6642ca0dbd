/*
 * Click handler that seeks to a fixed position captured at construction.
 */
package com.zalrovo.mediaanvil.ui

internal class SeekToTimeAction(
    private val onSeek: (Long) -> Unit,
    private val effectiveStart: Long,
) : () -> Unit {
    override fun invoke() = onSeek(effectiveStart)
}
