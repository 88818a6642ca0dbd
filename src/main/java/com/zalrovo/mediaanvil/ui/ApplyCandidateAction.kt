/*
 * Click handler object: invoking it makes this candidate the previewed one and clears the status
 * message.
 */
package com.zalrovo.mediaanvil.ui

import androidx.compose.runtime.MutableState

import com.zalrovo.mediaanvil.subtitles.OnlineLyricsCandidate

internal class ApplyCandidateAction(
    private val candidate: OnlineLyricsCandidate,
    private val previewCandidateState: MutableState<OnlineLyricsCandidate?>,
    private val statusMessageState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        previewCandidateState.value = candidate
        // A status left over from an earlier action is dropped here.
        statusMessageState.value = null
    }
}
