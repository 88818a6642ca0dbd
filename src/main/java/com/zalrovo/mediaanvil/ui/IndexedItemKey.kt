/*
 * Adapts a two-argument key function to index-only lookups by reading items[index].
 */
package com.zalrovo.mediaanvil.ui

internal class IndexedItemKey(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
