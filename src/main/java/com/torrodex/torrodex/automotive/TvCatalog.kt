package com.torrodex.torrodex.automotive

import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata

import android.content.Context
import android.net.Uri
import android.util.AtomicFile
import android.util.Xml

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.net.URLEncoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.zip.GZIPInputStream

import org.json.JSONArray
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser

/**
 * TV sources (M3U lists added by address or as text, Xtream accounts) and their channels, kept in
 * one JSON file. Source ids are `tv:source:` and a hash of what was imported, so importing the same
 * list again replaces it; channel ids are `tv:` and a hash of the source id and stream address, so
 * favorites and play history survive a refresh. Lists are fetched on the caller's thread; reading
 * and writing the catalog is serialized here.
 */
object TvCatalog {
    const val DEMO = "tv:demo"
    private const val FILE = "tv_catalog_v1.json"
    // The parser refuses more than 4 MB; one byte more is read so that its rule decides.
    private const val LIST_LIMIT = 4 * 1024 * 1024
    private const val GUIDE_LIMIT = 16 * 1024 * 1024
    private const val GUIDE_SPAN_MS = 24 * 60 * 60 * 1000L
    private const val GUIDE_ITEMS = 8
    private const val RECENT = 20
    private var cache: Pair<String, JSONObject>? = null

    @Synchronized
    fun find(c: Context, id: String): MediaItem? {
        if (id == DEMO) return item(DEMO, "Deneme kanalı", "Deneme", "asset:///automotive_demo.mp4")
        val (source, channel) = channel(state(c), id) ?: return null
        return item(id, channel.getString("title"), source.getString("name"), channel.getString("uri"))
    }

    /** Grows by one on every change, so a caller can tell when to read the snapshot again. */
    @Synchronized
    fun revision(c: Context): Long = state(c).optLong("revision")

    @Synchronized
    fun snapshot(c: Context): Map<String, Any?> {
        val state = state(c)
        val now = System.currentTimeMillis()
        val favorites = ids(state, "favorites")
        val channels = mutableListOf<Map<String, Any?>>(
            mapOf(
                "id" to DEMO, "title" to "Deneme kanalı", "group" to "Deneme", "source" to null,
                "favorite" to (DEMO in favorites), "now" to null, "next" to null,
            ),
        )
        val sources = sources(state).map { source ->
            val guide = source.optJSONObject("guide") ?: JSONObject()
            val list = source.getJSONArray("channels")
            for (i in 0 until list.length()) {
                val channel = list.getJSONObject(i)
                val programmes = guide.optJSONArray(channel.getString("epgId"))
                channels += mapOf(
                    "id" to channel.getString("id"),
                    "title" to channel.getString("title"),
                    "group" to channel.getString("group"),
                    "source" to source.getString("id"),
                    "favorite" to (channel.getString("id") in favorites),
                    "now" to programme(programmes, now, false),
                    "next" to programme(programmes, now, true),
                )
            }
            describe(source)
        }
        return mapOf(
            "revision" to state.optLong("revision"),
            "sources" to sources,
            "channels" to channels,
            "favorites" to favorites.toList(),
            "recent" to ids(state, "recent").toList(),
        )
    }

    /** Moves the channel to the front of the play history; unknown ids are ignored. */
    @Synchronized
    fun played(c: Context, id: String) {
        val state = copy(c)
        if (!known(state, id)) return
        val recent = listOf(id) + (ids(state, "recent") - id)
        save(c, state.put("recent", JSONArray(recent.take(RECENT))))
    }

    @Synchronized
    fun favorite(c: Context, id: String, selected: Boolean) {
        val state = copy(c)
        // A favorite whose channel is gone can still be cleared.
        require(!selected || known(state, id)) { "Kanal bulunamadı." }
        val rest = ids(state, "favorites") - id
        save(c, state.put("favorites", JSONArray(if (selected) rest + id else rest)))
    }

    /** Removes a source with its channels; unknown ids return quietly. */
    @Synchronized
    fun remove(c: Context, id: String) {
        val state = copy(c)
        val kept = sources(state).filter { it.getString("id") != id }
        if (kept.size == sources(state).size) return
        state.put("sources", JSONArray(kept))
        save(c, prune(state))
    }

    /**
     * Adds an M3U list given as text, or else fetched from its HTTPS address. The guide is the
     * given EPG address, or else the list's own; a guide that fails to load leaves the channels
     * without programmes but does not fail the import.
     */
    fun import(c: Context, name: String, url: String?, text: String?, epg: String?): Map<String, Any?> {
        val guide = epg?.trim()?.ifEmpty { null }
        require(guide == null || MediaUrlPolicy.isHttps(guide)) { "EPG adresi HTTPS olmalı." }
        val source = JSONObject().putOpt("epg", guide)
        if (!text.isNullOrBlank()) {
            source.put("id", sourceId("text", text)).put("kind", "text")
        } else {
            val address = url?.trim().orEmpty()
            require(MediaUrlPolicy.isHttps(address)) { "Kanal listesi için geçerli HTTPS adresi gerekli." }
            source.put("id", sourceId("m3u", address)).put("kind", "m3u").put("url", address)
        }
        source.put("name", title(name, source.optString("url")))
        return load(c, source, text?.takeIf { it.isNotBlank() })
    }

    /** Adds an Xtream account: its M3U list (get.php) and its guide (xmltv.php). */
    fun xtream(c: Context, name: String, url: String, username: String, password: String): Map<String, Any?> {
        val server = url.trim().trimEnd('/')
        require(MediaUrlPolicy.isHttps(server)) { "Xtream sunucusu için geçerli HTTPS adresi gerekli." }
        require(username.isNotBlank() && password.isNotBlank()) { "Kullanıcı adı ve şifre gerekli." }
        val source = JSONObject()
            .put("id", sourceId("xtream", "$server\n$username"))
            .put("kind", "xtream")
            .put("url", server)
            .put("username", username)
            .put("password", password)
            .put("name", title(name, server))
        return load(c, source, null)
    }

    /** Fetches a source's list and guide again; a list added as text has nothing to fetch. */
    fun refresh(c: Context, id: String): Map<String, Any?> {
        val source = synchronized(this) {
            sources(state(c)).firstOrNull { it.getString("id") == id }?.let { JSONObject(it.toString()) }
        }
        requireNotNull(source) { "TV kaynağı bulunamadı." }
        require(source.getString("kind") != "text") { "Metin olarak eklenen liste yenilenemez; yeniden ekleyin." }
        return load(c, source, null)
    }

    private fun load(c: Context, source: JSONObject, text: String?): Map<String, Any?> {
        val xtream = source.getString("kind") == "xtream"
        val (body, base) = if (text != null) text to null else fetch(
            if (xtream) account(source, "get.php", "&type=m3u_plus&output=m3u8") else source.getString("url"),
            LIST_LIMIT,
        ).let { (bytes, at) -> bytes.toString(Charsets.UTF_8) to at }
        val playlist = TvPlaylistParser.parse(body, base)
        val id = source.getString("id")
        val channels = JSONArray()
        playlist.entries.forEach { entry ->
            channels.put(JSONObject()
                .put("id", "tv:" + hash(id + "\n" + entry.uri).take(24))
                .put("title", entry.title)
                .put("uri", entry.uri)
                .put("group", entry.group)
                .put("epgId", entry.epgId))
        }
        val guideUrl = source.optString("epg").ifEmpty { null }
            ?: if (xtream) account(source, "xmltv.php", "") else playlist.epgUrl
        val wanted = playlist.entries.map { it.epgId }.filter { it.isNotEmpty() }.toSet()
        val guide = if (guideUrl == null || wanted.isEmpty()) JSONObject() else runCatching {
            val bytes = fetch(guideUrl, GUIDE_LIMIT).first
            require(bytes.size <= GUIDE_LIMIT) { "EPG en fazla 16 MB olabilir." }
            guide(bytes, wanted)
        }.getOrElse {
            DiagnosticTelemetry.event("tv_guide_failed", mapOf("state" to it.javaClass.simpleName))
            JSONObject()
        }
        source.put("channels", channels)
            .put("guide", guide)
            .put("rejected", playlist.rejected)
            .put("updatedAtMs", System.currentTimeMillis())
        synchronized(this) {
            val state = copy(c)
            val old = sources(state)
            // A source imported again keeps its place in the list.
            val next = if (old.any { it.getString("id") == id }) old.map { if (it.getString("id") == id) source else it } else old + source
            state.put("sources", JSONArray(next))
            save(c, prune(state))
        }
        return describe(source)
    }

    /**
     * Reads an HTTPS address, at most limit + 1 bytes. HttpURLConnection follows a redirect only
     * within the same protocol, so a hop to HTTP ends as a 3xx status and fails here.
     */
    private fun fetch(url: String, limit: Int): Pair<ByteArray, String> {
        require(MediaUrlPolicy.isHttps(url)) { "Yalnızca HTTPS adresleri kullanılabilir." }
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 15_000
            connection.readTimeout = 30_000
            val status = connection.responseCode
            if (status !in 200..299) throw IOException("HTTP $status")
            val out = ByteArrayOutputStream()
            connection.inputStream.use { input ->
                val buffer = ByteArray(64 * 1024)
                while (out.size() <= limit) {
                    val read = input.read(buffer, 0, minOf(buffer.size, limit + 1 - out.size()))
                    if (read < 0) break
                    out.write(buffer, 0, read)
                }
            }
            return out.toByteArray() to connection.url.toString()
        } finally {
            connection.disconnect()
        }
    }

    private fun account(source: JSONObject, script: String, extra: String): String =
        source.getString("url") + "/" + script +
            "?username=" + URLEncoder.encode(source.getString("username"), "UTF-8") +
            "&password=" + URLEncoder.encode(source.getString("password"), "UTF-8") + extra

    /**
     * Keeps, for the wanted XMLTV channel ids, up to GUIDE_ITEMS titled programmes that have not
     * ended and start within a day. A gzip guide is unpacked.
     */
    private fun guide(bytes: ByteArray, wanted: Set<String>): JSONObject {
        val now = System.currentTimeMillis()
        var input: InputStream = ByteArrayInputStream(bytes)
        if (bytes.size > 1 && bytes[0] == 0x1f.toByte() && bytes[1] == 0x8b.toByte()) input = GZIPInputStream(input)
        val found = HashMap<String, MutableList<JSONArray>>()
        val parser = Xml.newPullParser()
        parser.setInput(input, null)
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG || parser.name != "programme") continue
            val channel = parser.getAttributeValue(null, "channel")
            val start = time(parser.getAttributeValue(null, "start"))
            val stop = time(parser.getAttributeValue(null, "stop"))
            val depth = parser.depth
            var title: String? = null
            while (true) {
                val event = parser.next()
                if (event == XmlPullParser.END_DOCUMENT || (event == XmlPullParser.END_TAG && parser.depth == depth)) break
                if (event == XmlPullParser.START_TAG && parser.name == "title" && title == null) title = parser.nextText().trim()
            }
            if (channel in wanted && start != null && stop != null && stop > now && start < now + GUIDE_SPAN_MS && !title.isNullOrEmpty()) {
                found.getOrPut(channel) { mutableListOf() } += JSONArray().put(start).put(stop).put(title.take(120))
            }
        }
        return JSONObject().apply {
            found.forEach { (id, list) -> put(id, JSONArray(list.sortedBy { it.getLong(0) }.take(GUIDE_ITEMS))) }
        }
    }

    /** XMLTV times: yyyyMMddHHmmss, then an optional +hhmm offset (none means UTC). */
    private fun time(value: String?): Long? = runCatching {
        val text = value!!.trim()
        val utc = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(text.take(14))!!.time
        val zone = text.drop(14).trim()
        val offset = if (zone.matches(Regex("[+-]\\d{4}"))) {
            (if (zone[0] == '-') -1 else 1) * (zone.substring(1, 3).toLong() * 60 + zone.substring(3, 5).toLong()) * 60_000
        } else 0L
        utc - offset
    }.getOrNull()

    private fun programme(list: JSONArray?, now: Long, next: Boolean): Map<String, Any?>? {
        if (list == null) return null
        for (i in 0 until list.length()) {
            val item = list.getJSONArray(i)
            val hit = if (next) item.getLong(0) > now else item.getLong(0) <= now && now < item.getLong(1)
            if (hit) return mapOf("title" to item.getString(2), "start" to item.getLong(0), "end" to item.getLong(1))
        }
        return null
    }

    /** The account's address and credentials stay out of the description. */
    private fun describe(source: JSONObject): Map<String, Any?> = mapOf(
        "id" to source.getString("id"),
        "name" to source.getString("name"),
        "kind" to source.getString("kind"),
        "url" to if (source.getString("kind") == "m3u") source.getString("url") else null,
        "channels" to source.getJSONArray("channels").length(),
        "rejected" to source.optInt("rejected"),
        "guide" to (source.optJSONObject("guide")?.length() ?: 0),
        "updatedAtMs" to source.optLong("updatedAtMs"),
    )

    private fun title(name: String, url: String): String =
        name.trim().take(80).ifEmpty { runCatching { URI(url).host }.getOrNull() ?: "Kanal listesi" }

    private fun item(id: String, title: String, artist: String, uri: String) =
        MediaItem.Builder().setMediaId(id).setUri(Uri.parse(uri))
            .setMediaMetadata(MediaMetadata.Builder().setTitle(title).setArtist(artist)
                .setMediaType(MediaMetadata.MEDIA_TYPE_VIDEO)
                .setIsBrowsable(false).setIsPlayable(true).build())
            .build()

    private fun channel(state: JSONObject, id: String): Pair<JSONObject, JSONObject>? {
        for (source in sources(state)) {
            val list = source.getJSONArray("channels")
            for (i in 0 until list.length()) if (list.getJSONObject(i).getString("id") == id) return source to list.getJSONObject(i)
        }
        return null
    }

    private fun known(state: JSONObject, id: String) = id == DEMO || channel(state, id) != null

    /** Drops favorites and history whose channel is gone. */
    private fun prune(state: JSONObject): JSONObject {
        for (key in listOf("favorites", "recent")) state.put(key, JSONArray(ids(state, key).filter { known(state, it) }))
        return state
    }

    private fun sources(state: JSONObject): List<JSONObject> {
        val list = state.optJSONArray("sources") ?: return emptyList()
        return (0 until list.length()).map { list.getJSONObject(it) }
    }

    private fun ids(state: JSONObject, key: String): LinkedHashSet<String> {
        val list = state.optJSONArray(key) ?: JSONArray()
        return (0 until list.length()).mapTo(LinkedHashSet()) { list.getString(it) }
    }

    private fun sourceId(kind: String, key: String) = "tv:source:" + hash(kind + "\n" + key).take(16)

    private fun hash(value: String) =
        MessageDigest.getInstance("SHA-256").digest(value.toByteArray()).joinToString("") { "%02x".format(it) }

    /** The cached catalog; a file that can't be read or parsed counts as an empty catalog. */
    private fun state(c: Context): JSONObject {
        val file = File(c.filesDir, FILE)
        cache?.takeIf { it.first == file.absolutePath }?.let { return it.second }
        val loaded = runCatching { JSONObject(AtomicFile(file).readFully().toString(Charsets.UTF_8)) }.getOrDefault(JSONObject())
        cache = file.absolutePath to loaded
        return loaded
    }

    /** Changes are made on a copy, so a failed write leaves the cached catalog as it was. */
    private fun copy(c: Context) = JSONObject(state(c).toString())

    private fun save(c: Context, state: JSONObject) {
        state.put("revision", state.optLong("revision") + 1)
        val file = AtomicFile(File(c.filesDir, FILE))
        val out = file.startWrite()
        try {
            out.write(state.toString().toByteArray())
            file.finishWrite(out)
        } catch (error: IOException) {
            file.failWrite(out)
            throw error
        }
        cache = file.baseFile.absolutePath to state
    }
}
