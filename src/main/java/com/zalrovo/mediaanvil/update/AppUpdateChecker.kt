package com.zalrovo.mediaanvil.update

import org.json.JSONObject
import java.net.*

/** Asks the release service for its latest release (GET, JSON; 404 means there is none). */
object AppUpdateChecker {
    data class Release(val tagName: String, val notes: String, val pageUrl: String)

    var endpoint = "https://api.github.com/repos/zalrovo/mediaanvil/releases/latest"

    fun fetchLatest(): Release? {
        val connection = URL(endpoint).openConnection() as HttpURLConnection
        try {
            if (connection.responseCode == 404) return null
            if (connection.responseCode != 200) error("HTTP ${connection.responseCode}")
            val json = JSONObject(connection.inputStream.use { it.readBytes().decodeToString() })
            return Release(json.getString("tag_name"), json.optString("body"), json.optString("html_url"))
        } finally { connection.disconnect() }
    }

    /** Compares dotted version numbers part by part, a leading `v` ignored; missing parts count as 0. */
    fun isNewer(tag: String, current: String): Boolean {
        fun parts(version: String) = version.trim().removePrefix("v").removePrefix("V").split('.')
            .map { part -> part.takeWhile { it.isDigit() }.toIntOrNull() ?: 0 }
        val (a, b) = parts(tag) to parts(current)
        for (i in 0 until maxOf(a.size, b.size)) {
            val diff = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
            if (diff != 0) return diff > 0
        }
        return false
    }
}
