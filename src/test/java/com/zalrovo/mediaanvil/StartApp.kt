/*
 * Runs the app once as a start rather than a check. It launches MainActivity on the storage
 * folder, grants access as a user would, then prints the full unmerged semantics tree and writes a
 * PNG of the screen.
 */
package com.zalrovo.mediaanvil

import android.graphics.*
import androidx.compose.ui.test.*
import com.zalrovo.mediaanvil.subtitles.OnlineLyricsClient
import com.zalrovo.mediaanvil.update.AppUpdateChecker
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The start (see README): MainActivity on -Dstorage; prints the semantics tree, writes -Dshot. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppHost() {
    @Test
    fun start() {
        // Optional system properties repoint the lyrics and update clients before launch.
        System.getProperty("lyrics.url")?.let { OnlineLyricsClient.baseUrl = it }
        System.getProperty("update.url")?.let { AppUpdateChecker.endpoint = it }
        // Without -Dstorage the temporary folder is used, which starts empty.
        val storage = File(System.getProperty("storage") ?: folder.root.path).absoluteFile
        launch(storage, allFilesGranted = false, repeatOne = false)
        compose.waitForIdle()
        grantAllFilesAsUser()
        // 20 passes of 100 ms give the scan and first frames two seconds.
        repeat(20) { pass(100) }
        println(compose.onRoot(useUnmergedTree = true).printToString(Int.MAX_VALUE))
        val view = activity().window.decorView
        // Draws the decor view into an ARGB bitmap of its own size; GraphicsMode NATIVE makes this
        // drawing real.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val shot = File(System.getProperty("shot") ?: "target/screen.png")
        shot.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to ${shot.absolutePath}")
    }
}
