/*
 * Tests of the player controls and the draggable queue, using three 10-minute tracks with the
 * middle one playing.
 */
package com.zalrovo.mediaanvil

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.*
import androidx.compose.ui.unit.dp
import androidx.media3.common.Player
import com.zalrovo.mediaanvil.data.PlayerPreferences
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerTest : AppHost() {
    private fun click(description: String) = compose.onNodeWithContentDescription(description).performClick()
    private fun shown(description: String) = waitUntil { compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() }
    private fun selected(title: String) = waitUntil { compose.onAllNodes(hasText(title) and isSelected()).fetchSemanticsNodes().isNotEmpty() }
    private fun row(title: String) = compose.onNode(hasText(title) and hasClickAction())

    /**
     * Playing b leaves a track on each side, so both Next and Previous have somewhere to go.
     */
    private fun playSecondOfThree() {
        listOf("a", "b", "c").forEach { wav("$it.wav", 600) }
        launch()
        waitForText("b")
        compose.onNodeWithText("b").performClick()
        compose.onNodeWithText("Player").performClick()
        shown("Pause")
    }

    /**
     * A paused time text must not change over 500 ms. Previous returns to b at the start, so Seek
     * forward lands on 0:10. launch saved repeat-one, so one click on Repeat must give
     * REPEAT_MODE_ALL.
     */
    @Test fun controlsFollowTheController() {
        playSecondOfThree()
        selected("b")
        click("Pause"); shown("Play"); pass(200)
        val time = compose.onNodeWithText(" / 10:00", substring = true)
        val paused = time.fetchSemanticsNode().config[SemanticsProperties.Text].first().text
        pass(500)
        time.assertTextEquals(paused)
        click("Next"); selected("c")
        click("Previous"); selected("b")
        click("Seek forward")
        waitForText("0:10 / 10:00")
        click("Shuffle"); click("Repeat")
        waitUntil { PlayerPreferences(app).run { shuffleEnabled && repeatMode == Player.REPEAT_MODE_ALL } }
    }

    /**
     * Presses 28 dp from the row's left edge and moves 10 × 12 dp = 120 dp down. Row a must end up
     * below c, while b stays the playing item.
     */
    @Test fun draggingARowMovesItInTheQueue() {
        playSecondOfThree()
        row("a").performTouchInput { down(Offset(28.dp.toPx(), centerY)); repeat(10) { moveBy(Offset(0f, 12.dp.toPx())) }; up() }
        waitUntil { row("a").getBoundsInRoot().top > row("c").getBoundsInRoot().top }
        selected("b")
    }
}
