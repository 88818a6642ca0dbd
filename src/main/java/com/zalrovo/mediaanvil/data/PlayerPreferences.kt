/*
 * Exposes the player's settings as typed properties over one SharedPreferences file. Each getter
 * reads one key with a fixed default, so a missing key never fails. Each setter writes one key
 * with apply, which updates memory at once and the disk in the background.
 */
package com.zalrovo.mediaanvil.data

import android.content.Context
import android.net.Uri
import androidx.media3.common.Player
import com.zalrovo.mediaanvil.ui.theme.ThemeMode

/** The player's saved settings, in one SharedPreferences file that the backup copies whole. */
class PlayerPreferences(context: Context) {
    /**
     * Public so that PlayerDataBackup can list every key, and can clear and refill the whole file
     * on import.
     */
    val prefs = context.getSharedPreferences("player", Context.MODE_PRIVATE)

    val playbackSpeed get() = prefs.getFloat("playback_speed", 1f)
    var shuffleEnabled
        get() = prefs.getBoolean("shuffle", false)
        set(value) = prefs.edit().putBoolean("shuffle", value).apply()
    var repeatMode
        get() = prefs.getInt("repeat_mode", Player.REPEAT_MODE_OFF)
        set(value) = prefs.edit().putInt("repeat_mode", value).apply()
    var sleepTimerClosedAt
        get() = prefs.getLong("sleep_timer_closed_at", 0L)
        set(value) = prefs.edit().putLong("sleep_timer_closed_at", value).apply()
    var seekBackSeconds
        get() = prefs.getInt("seek_back_seconds", 10)
        set(value) = prefs.edit().putInt("seek_back_seconds", value).apply()
    var seekForwardSeconds
        get() = prefs.getInt("seek_forward_seconds", 10)
        set(value) = prefs.edit().putInt("seek_forward_seconds", value).apply()
    /**
     * An absent key makes !! throw and an unknown name makes valueOf throw; runCatching turns both
     * into ThemeMode.System.
     */
    var themeMode
        get() = runCatching { ThemeMode.valueOf(prefs.getString("theme_mode", null)!!) }.getOrDefault(ThemeMode.System)
        set(value) = prefs.edit().putString("theme_mode", value.name).apply()
    var autoLoadLyrics
        get() = prefs.getBoolean("auto_load_lyrics", true)
        set(value) = prefs.edit().putBoolean("auto_load_lyrics", value).apply()
    var lastUpdateCheck
        get() = prefs.getLong("last_update_check", 0L)
        set(value) = prefs.edit().putLong("last_update_check", value).apply()

    fun lyricsOffset(uri: Uri) = prefs.getLong("lyrics_offset:$uri", 0L)
    fun setLyricsOffset(uri: Uri, ms: Long) = prefs.edit().putLong("lyrics_offset:$uri", ms).apply()
    fun lyricsFile(uri: Uri) = prefs.getString("lyrics_file:$uri", null)
    /**
     * Writing a null string removes the key, so lyricsFile returns null again after a detach.
     */
    fun setLyricsFile(uri: Uri, path: String?) = prefs.edit().putString("lyrics_file:$uri", path).apply()
}
