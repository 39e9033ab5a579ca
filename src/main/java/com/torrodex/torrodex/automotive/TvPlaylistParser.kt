/*
 * Turns M3U playlist text into a TvPlaylist of HTTPS channel entries after checking its size, its
 * #EXTM3U header and that it is not a single-stream HLS file. Lines are walked in order: #EXTINF
 * and #EXTGRP lines set a pending name, group and id, and the next non-comment line takes them as
 * its stream URL before they are reset. Non-HTTPS or unresolvable URLs are only counted in guided,
 * and a repeated URL keeps its first entry.
 */
package com.torrodex.torrodex.automotive

import java.net.URI
import app.sync.TextConcat

object TvPlaylistParser {
  private val attrs =
      Regex("([\\w-]+)\\s*=\\s*(?:\\\"([^\\\"]*)\\\"|'([^']*)'|([^\\s]+))")

  /**
   * Keys are lowercased, and a later duplicate key overwrites an earlier one. The value is the
   * first non-empty capture, so an empty quoted value gives "".
   */
  private fun attrs(line: String): Map<String, String> =
      attrs.findAll(line).associate { match ->
        match.groupValues[1].lowercase() to
            match.groupValues
                .drop(2)
                .firstOrNull { it.isNotEmpty() }
                .orEmpty()
      }

  fun parse(text: String, base: String? = null): TvPlaylist {
    // The limit counts UTF-8 bytes, not characters.
    require(text.toByteArray().size <= 4 * 1024 * 1024) { "Kanal listesi en fazla 4 MB olabilir." }
    // The BOM is stripped and blank lines are dropped so the header check sees the first real
    // line.
    val lines = text.removePrefix("\uFEFF").lineSequence().map(String::trim).filter(String::isNotEmpty).toList()
    require(lines.firstOrNull()?.startsWith("#EXTM3U") == true) { "Geçerli bir M3U kanal listesi gerekli." }
    // Media or master HLS tags mean a single stream rather than a channel list, so the file is
    // rejected.
    require(lines.none { it.startsWith("#EXT-X-TARGETDURATION") || it.startsWith("#EXT-X-STREAM-INF") }) {
          "Bu dosya tek yayın içindir; TV için kanal listesi ekleyin."
        }
    val header = attrs(lines.first())
    // Only the first comma-separated guide URL is kept, and only if it passes the HTTPS check.
    val guide =
        (header["x-tvg-url"] ?: header["url-tvg"])
            ?.split(',')
            ?.firstOrNull()
            ?.takeIf { MediaUrlPolicy.isHttps(it) }
    var guided = 0
    var name = ""
    var group = "Diğer"
    var id = ""
    val channels = linkedMapOf<String, TvEntry>()
    lines.drop(1).forEach { line ->
      require(line.length <= 16_384) { "Kanal listesinde çok uzun bir satır var." }
      if (line.startsWith("#EXTINF:")) {
        val values = attrs(line)
        // The title starts after the first comma that is not inside quotes.
        var comma = -1
        var quote: Char? = null
        // For #EXTINF:-1 tvg-name="A, B",News the comma inside the quotes is skipped, so the title
        // is News.
        for (index in line.indices) {
          val ch = line[index]
          if (quote != null && ch == quote) {
            quote = null
          } else if (quote == null && (ch == '\'' || ch == '"')) {
            quote = ch
          } else if (quote == null && ch == ',' && comma < 0) {
            comma = index
          }
        }
        // With no unquoted comma, the title falls back to tvg-name.
        val title = if (comma >= 0) line.substring(comma + 1) else values["tvg-name"].orEmpty()
        name = title.trim().take(120)
        group = values["group-title"]?.trim()?.take(80)?.ifEmpty { "Diğer" } ?: "Diğer"
        id = values["tvg-id"].orEmpty().take(256)
      } else if (line.startsWith("#EXTGRP:")) {
        group = line.substringAfter(':').trim().take(80).ifEmpty { "Diğer" }
      } else if (!line.startsWith('#')) {
        // A relative line is resolved against base. A resolution failure becomes "", which fails
        // the HTTPS check and is counted.
        val value = runCatching { base?.let { URI(it).resolve(line).toString() } ?: line }.getOrDefault("")
        if (!MediaUrlPolicy.isHttps(value)) {
          guided++
        } else {
          // An untitled channel is numbered by the next position, so the third stored entry is
          // named with 3.
          if (name.isBlank()) name = TextConcat.numbered(channels.size + 1, "Kanal ")
          channels.putIfAbsent(value, TvEntry(name, value, group, id))
          require(channels.size <= 5_000) { "Bir listede en fazla 5000 kanal olabilir." }
        }
        // Metadata is reset after every URL line, even a rejected or duplicate one, so it never
        // leaks onto the next stream.
        name = ""
        group = "Diğer"
        id = ""
      }
    }
    require(channels.isNotEmpty()) { "Listede desteklenen HTTPS yayın adresi bulunamadı." }
    return TvPlaylist(channels.values.toList(), guide, guided)
  }
}
