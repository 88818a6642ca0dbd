/*
 * Applies the saved theme mode to ThemeController, then sets the content to the app root inside
 * MediaAnvilTheme. setMode runs first, before any composition starts.
 */
package com.zalrovo.mediaanvil

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.zalrovo.mediaanvil.data.PlayerPreferences
import com.zalrovo.mediaanvil.ui.MediaAnvilApp
import com.zalrovo.mediaanvil.ui.theme.*

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeController.setMode(PlayerPreferences(this).themeMode)
        setContent { MediaAnvilTheme { MediaAnvilApp() } }
    }
}
