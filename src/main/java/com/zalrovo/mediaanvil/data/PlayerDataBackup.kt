package com.zalrovo.mediaanvil.data

import android.content.Context
import android.net.Uri
import org.json.JSONObject

/** Copies the preferences to and from a JSON document; each key carries its type as `b:`, `i:`, `l:`, `f:` or `s:`. */
object PlayerDataBackup {
    fun export(context: Context, uri: Uri, preferences: PlayerPreferences) {
        val json = JSONObject()
        preferences.prefs.all.forEach { (key, value) ->
            val type = when (value) { is Boolean -> "b"; is Int -> "i"; is Long -> "l"; is Float -> "f"; else -> "s" }
            json.put("$type:$key", if (value is Float) value.toDouble() else value)
        }
        context.contentResolver.openOutputStream(uri, "wt")!!.use { it.write(JSONObject().put("preferences", json).toString(2).toByteArray()) }
    }

    /** Reads the whole document before anything is written, so a broken file changes nothing. */
    fun import(context: Context, uri: Uri, preferences: PlayerPreferences) {
        val text = context.contentResolver.openInputStream(uri)!!.use { it.readBytes().decodeToString() }
        val json = JSONObject(text).getJSONObject("preferences")
        val editor = preferences.prefs.edit().clear()
        json.keys().forEach { typed ->
            val key = typed.substringAfter(':')
            when (typed.substringBefore(':')) {
                "b" -> editor.putBoolean(key, json.getBoolean(typed))
                "i" -> editor.putInt(key, json.getInt(typed))
                "l" -> editor.putLong(key, json.getLong(typed))
                "f" -> editor.putFloat(key, json.getDouble(typed).toFloat())
                "s" -> editor.putString(key, json.getString(typed))
                else -> error("Not a backup entry: $typed")
            }
        }
        editor.commit()
    }
}
