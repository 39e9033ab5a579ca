/*
 * Each shortcut is a JSON object holding id, title and url, kept in one JSON array string under
 * "shortcuts". Every change reads the whole array, rebuilds it and commits it back. The id is the
 * lowercase hex SHA-256 of the URL, so each URL maps to exactly one id.
 */
package com.torrodex.torrodex.automotive

import android.content.Context

import java.security.MessageDigest

import org.json.JSONArray
import org.json.JSONObject

/** The browser's saved pages, kept in the browser_host preferences. */
object BrowserShortcuts {
    fun all(c: Context): List<Map<String, Any?>> {
        val arr = read(c)
        return (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            mapOf("id" to o.getString("id"), "title" to o.getString("title"), "url" to o.getString("url"))
        }
    }

    /** Adding an address again replaces its shortcut and moves it to the end. */
    fun add(c: Context, title: String, url: String) {
        require(BrowserPolicy.allowed(url)) { "Geçerli HTTPS adresi gerekli." }
        require(title.isNotBlank() && title.length <= 120) { "Başlık 1–120 karakter olmalı" }
        // Each of the 32 digest bytes becomes two hex digits, which gives a 64-character id.
        // toByteArray encodes the URL as UTF-8.
        val id = MessageDigest.getInstance("SHA-256").digest(url.toByteArray()).joinToString("") { "%02x".format(it) }
        val out = without(read(c), id)
        // The count is taken after the URL's old entry is dropped. Re-adding an existing shortcut
        // therefore still works at 100 entries, while a new URL fails once 100 are stored.
        require(out.length() < 100) { "En fazla 100 kısayol eklenebilir" }
        out.put(JSONObject().put("id", id).put("title", title.trim()).put("url", url))
        write(c, out)
    }

    /** Unknown ids return quietly. */
    fun remove(c: Context, id: String) = write(c, without(read(c), id))

    private fun without(arr: JSONArray, id: String): JSONArray {
        val out = JSONArray()
        for (i in 0 until arr.length()) if (arr.getJSONObject(i).getString("id") != id) out.put(arr.getJSONObject(i))
        return out
    }

    // A corrupt stored list reads as empty.
    private fun read(c: Context) =
        runCatching { JSONArray(prefs(c).getString("shortcuts", "[]")) }.getOrDefault(JSONArray())

    /**
     * commit writes synchronously and returns false on failure, and check turns that into
     * IllegalStateException.
     */
    private fun write(c: Context, arr: JSONArray) =
        check(prefs(c).edit().putString("shortcuts", arr.toString()).commit()) { "Kısayollar kaydedilemedi" }

    private fun prefs(c: Context) = c.getSharedPreferences("browser_host", Context.MODE_PRIVATE)
}
