/*
 * Tests TvCatalog, which imports M3U channel lists from text, from HTTPS addresses or from an
 * xtream account, and keeps sources, channels, favorites and recent plays in the app's storage.
 * Each change raises a revision counter, so tests compare revision before and after to prove that
 * refused input left the catalog untouched. Network tests serve lists and XMLTV guides from
 * LoopbackHttps. Handlers read the list variable at request time, so a test can change the list
 * between import and refresh. Channels come back as MediaItems through find, and state() reads the
 * catalog's snapshot map.
 */
package com.torrodex.torrodex.automotive

import android.content.Context
import androidx.media3.common.MediaMetadata
import com.torrodex.torrodex.automotive.LoopbackHttps.Companion.reply
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TvCatalogTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Suppress("UNCHECKED_CAST")
    private fun state() = TvCatalog.snapshot(context)

    @Suppress("UNCHECKED_CAST")
    private fun channels(source: Any?) =
        (state()["channels"] as List<Map<String, Any?>>).filter { it["source"] == source }

    @Test
    fun importsTextThenPlaysFavoritesAndRemoves() {
        val before = TvCatalog.revision(context)
        // Of the three entries, two HTTPS ones are taken and the plain HTTP one is counted under
        // "rejected".
        val source = TvCatalog.import(context, "Ev", null, """
            #EXTM3U
            #EXTINF:-1 tvg-id="one" group-title="Haber",Bir
            https://cdn.example.com/one.m3u8
            #EXTINF:-1,
            https://cdn.example.com/two.m3u8
            http://cdn.example.com/plain.m3u8
        """.trimIndent(), null)
        assertEquals(listOf("Ev", "text", 2, 1), listOf(source["name"], source["kind"], source["channels"], source["rejected"]))
        val (one, two) = channels(source["id"])
        // The title comes after the comma and group-title gives the group; the second entry has no
        // title, so it is named after its position, "Kanal 2".
        assertEquals(listOf("Bir", "Haber", "Kanal 2"), listOf(one["title"], one["group"], two["title"]))

        // A channel is found as a playable video MediaItem, and MediaCatalog resolves the same
        // media id.
        val item = TvCatalog.find(context, one["id"] as String)!!
        assertEquals("https://cdn.example.com/one.m3u8", item.localConfiguration!!.uri.toString())
        assertEquals(MediaMetadata.MEDIA_TYPE_VIDEO, item.mediaMetadata.mediaType)
        assertEquals(true, item.mediaMetadata.isPlayable)
        assertEquals(item.mediaId, MediaCatalog.find(context, item.mediaId)!!.mediaId)

        TvCatalog.played(context, two["id"] as String)
        TvCatalog.favorite(context, one["id"] as String, true)
        assertEquals(listOf(one["id"]), state()["favorites"])
        assertEquals(listOf(two["id"]), state()["recent"])
        assertEquals(true, channels(source["id"]).first()["favorite"])
        // The three calls above, import, played and favorite, each raise the revision by one.
        assertEquals(before + 3, TvCatalog.revision(context))

        // Removing a source also drops its channels from favorites and recent, leaving only the
        // demo.
        TvCatalog.remove(context, source["id"] as String)
        assertNull(TvCatalog.find(context, one["id"] as String))
        assertEquals(listOf(emptyList<Any>(), emptyList<Any>()), listOf(state()["favorites"], state()["recent"]))
        assertEquals(listOf(TvCatalog.DEMO), channels(null).map { it["id"] })
    }

    @Test
    fun importsFromHttpsAddressWithItsGuideAndRefreshes() {
        // GUIDE is a placeholder, replaced once the server's address is known.
        var list = """
            #EXTM3U x-tvg-url="GUIDE"
            #EXTINF:-1 tvg-id="one",Bir
            https://cdn.example.com/one.m3u8
            #EXTINF:-1,İki
            two.m3u8
        """.trimIndent()
        val now = System.currentTimeMillis()
        // Times are relative to now: Haberler runs from an hour ago to an hour ahead, so it is
        // "now"; Spor starts in an hour, so it is "next"; the "other" channel is not in the list.
        val guide = """
            <?xml version="1.0" encoding="UTF-8"?>
            <tv>
              <programme start="${xmltv(now + 3_600_000)}" stop="${xmltv(now + 7_200_000)}" channel="one"><title>Spor</title></programme>
              <programme start="${xmltv(now - 3_600_000)}" stop="${xmltv(now + 3_600_000)}" channel="one"><title lang="tr">Haberler</title></programme>
              <programme start="${xmltv(now - 3_600_000)}" stop="${xmltv(now + 3_600_000)}" channel="other"><title>Başka</title></programme>
            </tv>
        """.trimIndent()
        LoopbackHttps(mapOf(
            "/list.m3u" to { reply(it, list.toByteArray()) },
            "/guide.xml" to { reply(it, guide.toByteArray()) },
        )).use { server ->
            list = list.replace("GUIDE", server.base + "/guide.xml")
            // A blank name falls back to the list's host, "localhost".
            val source = TvCatalog.import(context, " ", server.base + "/list.m3u", null, null)
            assertEquals(listOf("localhost", "m3u", 2, 1), listOf(source["name"], source["kind"], source["channels"], source["guide"]))
            val (one, two) = channels(source["id"])
            // The relative line resolves against the list's address.
            assertEquals(server.base + "/two.m3u8", TvCatalog.find(context, two["id"] as String)!!.localConfiguration!!.uri.toString())
            assertEquals("Haberler", (one["now"] as Map<*, *>)["title"])
            assertEquals("Spor", (one["next"] as Map<*, *>)["title"])

            // Refreshing re-reads the list, now with three channels, while the favorite is kept
            // and no second source is added.
            TvCatalog.favorite(context, one["id"] as String, true)
            list += "\n#EXTINF:-1,Üç\nhttps://cdn.example.com/three.m3u8"
            val refreshed = TvCatalog.refresh(context, source["id"] as String)
            assertEquals(3, refreshed["channels"])
            assertEquals(listOf(one["id"]), state()["favorites"])
            assertEquals(1, (state()["sources"] as List<*>).size)
        }
    }

    @Test
    fun xtreamAccountFetchesItsListAndGuideWithTheCredentials() {
        val queries = mutableListOf<String>()
        LoopbackHttps(mapOf(
            "/get.php" to {
                // Each fetch records its raw query, so the credentials' encoding can be checked;
                // the & in the password arrives as %26.
                queries += it.requestURI.rawQuery
                reply(it, "#EXTM3U\n#EXTINF:-1 tvg-id=\"one\",Bir\nhttps://cdn.example.com/one.m3u8".toByteArray())
            },
            "/xmltv.php" to { queries += it.requestURI.rawQuery; reply(it, "<tv/>".toByteArray()) },
        )).use { server ->
            val source = TvCatalog.xtream(context, "Sağlayıcı", server.base + "/", "ali", "p&ss")
            assertEquals(listOf("Sağlayıcı", "xtream", 1, null), listOf(source["name"], source["kind"], source["channels"], source["url"]))
            assertEquals(
                listOf(
                    "username=ali&password=p%26ss&type=m3u_plus&output=m3u8",
                    "username=ali&password=p%26ss",
                ),
                queries,
            )
            // The source keeps no address, and the snapshot shows neither the password nor the
            // host.
            assertTrue(state().toString().let { "p&ss" !in it && "localhost" !in it })
        }
    }

    @Test
    fun addressesMustBeHttpsAndAnswersWithinTheLimits() {
        LoopbackHttps(mapOf(
            "/moved" to {
                it.responseHeaders.add("Location", "http://localhost:${it.localAddress.port}/list.m3u")
                reply(it, ByteArray(0), 302)
            },
            "/missing" to { reply(it, ByteArray(0), 404) },
            "/large.m3u" to { reply(it, ("#EXTM3U\n" + "#".repeat(4 * 1024 * 1024)).toByteArray()) },
        )).use { server ->
            val before = TvCatalog.revision(context)
            // Every plain-HTTP address, whether list, account or guide, is refused with
            // IllegalArgumentException.
            val plain = server.base.replace("https:", "http:")
            assertThrows(IllegalArgumentException::class.java) { TvCatalog.import(context, "", "$plain/list.m3u", null, null) }
            assertThrows(IllegalArgumentException::class.java) { TvCatalog.xtream(context, "", plain, "ali", "pw") }
            assertThrows(IllegalArgumentException::class.java) { TvCatalog.import(context, "", null, LIST, "$plain/guide.xml") }
            // HttpURLConnection does not follow a redirect from HTTPS to HTTP.
            assertEquals("HTTP 302", assertThrows(IOException::class.java) { TvCatalog.import(context, "", server.base + "/moved", null, null) }.message)
            assertThrows(IOException::class.java) { TvCatalog.import(context, "", server.base + "/missing", null, null) }
            // The body is the 8-byte header plus 4 MiB of '#', just past the 4 MB limit.
            assertEquals(
                "Kanal listesi en fazla 4 MB olabilir.",
                assertThrows(IllegalArgumentException::class.java) { TvCatalog.import(context, "", server.base + "/large.m3u", null, null) }.message,
            )
            // None of these failures changes the catalog.
            assertEquals(before, TvCatalog.revision(context))
        }
    }

    @Test
    fun listsTheParserRefusesAndSourcesThatCannotRefreshLeaveTheCatalogAlone() {
        val before = TvCatalog.revision(context)
        // The first carries an HLS segment tag, the second has 5001 entries, one over the 5000
        // taken below, the third's only channel is plain HTTP, and the fourth has no #EXTM3U
        // header.
        val refused = listOf(
            "#EXTM3U\n#EXT-X-TARGETDURATION:6\nhttps://cdn.example.com/a.ts",
            "#EXTM3U\n" + (1..5_001).joinToString("\n") { "https://cdn.example.com/$it.m3u8" },
            "#EXTM3U\nhttp://cdn.example.com/a.m3u8",
            "https://cdn.example.com/a.m3u8",
        )
        refused.forEach { text ->
            assertThrows(IllegalArgumentException::class.java) { TvCatalog.import(context, "", null, text, null) }
        }
        assertThrows(IllegalArgumentException::class.java) { TvCatalog.refresh(context, "tv:source:unknown") }
        assertThrows(IllegalArgumentException::class.java) { TvCatalog.favorite(context, "tv:unknown", true) }
        assertEquals(before, TvCatalog.revision(context))

        val text = TvCatalog.import(context, "Metin", null, LIST, null)
        // A source imported from text has no address to refresh from, so refresh is refused.
        assertThrows(IllegalArgumentException::class.java) { TvCatalog.refresh(context, text["id"] as String) }
        // A list of exactly 5000 channels is taken.
        val full = TvCatalog.import(context, "", null, "#EXTM3U\n" + (1..5_000).joinToString("\n") { "https://cdn.example.com/$it.m3u8" }, null)
        assertEquals(5_000, full["channels"])
    }

    private companion object {
        /**
         * A minimal valid list with a single HTTPS channel.
         */
        const val LIST = "#EXTM3U\nhttps://cdn.example.com/one.m3u8"

        /**
         * Formats in GMT+3 with a matching " +0300" suffix, so the guide states the same instant;
         * now + 3_600_000 is one hour ahead.
         */
        fun xmltv(time: Long): String =
            SimpleDateFormat("yyyyMMddHHmmss", Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT+3") }
                .format(Date(time)) + " +0300"
    }
}
