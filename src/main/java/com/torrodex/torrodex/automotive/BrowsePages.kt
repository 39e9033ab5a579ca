package com.torrodex.torrodex.automotive

object BrowsePages {
    const val PREFIX = "page|"
    const val MAX_ROWS = 3
    /**
     * Each paged window holds DATA_ROWS items plus the next-page id, which together fill MAX_ROWS.
     */
    private const val DATA_ROWS = MAX_ROWS - 1

    data class Location(
        val parent: String,
        val page: Int = 0,
        val generation: Int = 0,
    )

    data class Window(
        val from: Int,
        val until: Int,
        val nextId: String?,
        val nextPage: Int,
        val pages: Int,
    )

    fun parse(id: String): Location? {
        if (id.length > 180) return null
        if (!id.startsWith(PREFIX)) {
            // An id with no '|' is a bare parent at page 0. Any other id without the prefix is
            // rejected.
            return if ('|' in id) null else Location(id)
        }
        val parts = id.split('|')
        if (parts.size != 4 || parts[1].isBlank()) return null
        val page = parts[2].toIntOrNull()?.takeIf { it in 0..10_000 } ?: return null
        val generation = parts[3].toIntOrNull()?.takeIf { it in 0..65_535 } ?: return null
        return Location(parts[1], page, generation)
    }

    fun window(location: Location, count: Int, refreshable: Boolean = false): Window {
        require(count >= 0)
        // Short lists that need no refresh are shown whole and get no next id.
        if (count <= MAX_ROWS && !refreshable) return Window(0, count, null, 0, 1)
        // This rounds up, so a count of 5 gives 3 pages and a count of 0 still gives 1.
        val pages = maxOf(1, (count + DATA_ROWS - 1) / DATA_ROWS)
        val index = location.page.coerceAtMost(pages - 1)
        val from = index * DATA_ROWS
        // The last page links back to page 0.
        val next = (index + 1) % pages
        // This keeps the generation within the 0..65535 range that parse accepts.
        val bounded = (location.generation + 1) % 65_536
        val id = "$PREFIX${location.parent}|$next|$bounded"
        return Window(from, minOf(count, from + DATA_ROWS), id, next, pages)
    }
}
