package com.zalrovo.mediaanvil.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.*
import androidx.compose.runtime.*

enum class ThemeMode { System, Light, Dark }

/** Holds the theme mode that the app theme follows; the settings page and a restore change it. */
object ThemeController {
    private val state = mutableStateOf(ThemeMode.System)
    val mode get() = state.value

    fun setMode(mode: ThemeMode) { state.value = mode }
}

@Composable
fun MediaAnvilTheme(content: @Composable () -> Unit) {
    val dark = when (ThemeController.mode) { ThemeMode.System -> isSystemInDarkTheme(); ThemeMode.Light -> false; ThemeMode.Dark -> true }
    MaterialTheme(colorScheme = if (dark) darkColorScheme() else lightColorScheme(), content = content)
}
