/*
 * Serves the automotive media list: a built-in demo asset plus user-added HTTPS or content URIs
 * kept as a JSON array under "entries" in private SharedPreferences. Each call reparses that
 * array; addHttps and addDocument validate before the shared add, and remove also gives back a
 * content URI's read grant.
 */
package com.torrodex.torrodex.automotive

import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata

import android.content.Context
import android.content.Intent
import android.net.Uri

import java.security.MessageDigest

import org.json.JSONArray
import org.json.JSONObject

object MediaCatalog {
    const val ROOT = "szk.media.root"

    fun all(c: Context): List<MediaItem> {
        // The demo entry is always first and never stored, so it appears even when the store is
        // empty.
        val list = mutableListOf(
            item(
                "demo",
                "Yerel video denemesi",
                "asset:///automotive_demo.mp4",
                true,
            ),
        )
        // Unparseable stored JSON gives an empty array rather than failing the list.
        val arr = runCatching {
            JSONArray(prefs(c).getString("entries", "[]"))
        }.getOrDefault(JSONArray())
        // Each entry parses in its own runCatching, so a malformed one is skipped and the rest
        // still load.
        for (i in 0 until arr.length()) runCatching {
            val o = arr.getJSONObject(i)
            list += item(
                o.getString("id"),
                o.getString("title"),
                o.getString("uri"),
                o.optBoolean("video", true),
            )
        }
        return list
    }

    /**
     * IDs prefixed "tv:" go to TvCatalog; other IDs are searched in all(), which rereads
     * preferences.
     */
    fun find(c: Context, id: String): MediaItem? =
        if (id == ROOT) root()
        else if (id.startsWith("tv:")) TvCatalog.find(c, id)
        else all(c).firstOrNull { it.mediaId == id }

    fun addHttps(c: Context, title: String, value: String) =
        add(c, title, if (MediaUrlPolicy.isHttps(value)) value else throw IllegalArgumentException("Geçerli HTTPS medya adresi gerekli"), true)

    fun addDocument(c: Context, title: String, uri: Uri) =
        add(c, title, if (uri.scheme == "content") uri.toString() else throw IllegalArgumentException("Belge sağlayıcısı URI'si gerekli"), true)

    fun remove(c: Context, id: String) {
        // An unknown ID returns silently; the demo is found, so it reaches the require and throws.
        val item = find(c, id) ?: return
        require(id != "demo") { "Yerleşik deneme kaydı silinemez" }
        val src = JSONArray(prefs(c).getString("entries", "[]"))
        val out = JSONArray()
        for (i in 0 until src.length()) if (src.getJSONObject(i).getString("id") != id) out.put(src.getJSONObject(i))
        // A failed commit throws before any permission is released.
        check(prefs(c).edit().putString("entries", out.toString()).commit())
        item.localConfiguration?.uri?.let { uri ->
            if (uri.scheme == "content") runCatching {
                // Release errors are ignored; the entry is already gone.
                c.contentResolver.releasePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        }
    }

    fun description(item: MediaItem) = mapOf(
        "id" to item.mediaId,
        "title" to item.mediaMetadata.title?.toString(),
        "video" to (item.mediaMetadata.mediaType == MediaMetadata.MEDIA_TYPE_VIDEO),
    )

    private fun add(c: Context, title: String, uri: String, video: Boolean): MediaItem {
        require(title.isNotBlank() && title.length <= 120) { "Başlık 1–120 karakter olmalı" }
        val arr = JSONArray(prefs(c).getString("entries", "[]"))
        // Entries are keyed by the SHA-256 hex digest of their URI.
        val id = MessageDigest.getInstance("SHA-256").digest(uri.toByteArray()).joinToString("") { "%02x".format(it) }
        val out = JSONArray()
        // Dropping an existing entry with the same URI makes re-adding replace its title and move
        // it last.
        for (i in 0 until arr.length()) if (arr.getJSONObject(i).getString("id") != id) out.put(arr.getJSONObject(i))
        // Counted after that removal: with 99 other entries the new one makes 100; with 100, it is
        // rejected.
        require(out.length() < 100) { "En fazla 100 kayıt eklenebilir" }
        out.put(JSONObject().put("id", id).put("title", title).put("uri", uri).put("video", video))
        check(prefs(c).edit().putString("entries", out.toString()).commit()) { "Katalog kaydedilemedi" }
        return item(id, title, uri, video)
    }

    fun root(): MediaItem =
        MediaItem.Builder().setMediaId(ROOT)
            .setMediaMetadata(MediaMetadata.Builder().setTitle("TorroDex Medya")
                .setIsBrowsable(true).setIsPlayable(false).build())
            .build()

    /**
     * A null uri leaves the item without a URI; the flag picks video or music type.
     */
    private fun item(id: String, title: String, uri: String?, video: Boolean) =
        MediaItem.Builder().setMediaId(id)
            .setMediaMetadata(MediaMetadata.Builder().setTitle(title).setArtist("TorroDex")
                .setMediaType(if (video) MediaMetadata.MEDIA_TYPE_VIDEO else MediaMetadata.MEDIA_TYPE_MUSIC)
                .setIsBrowsable(false).setIsPlayable(true).build())
            .apply { uri?.let { setUri(Uri.parse(it)) } }.build()

    private fun prefs(c: Context) =
        c.getSharedPreferences("automotive_media_v1", Context.MODE_PRIVATE)
}
