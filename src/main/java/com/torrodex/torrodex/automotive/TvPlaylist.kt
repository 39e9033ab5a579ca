/*
 * Groups a playlist's entries with its optional EPG URL and an integer rejected value.
 */
package com.torrodex.torrodex.automotive

data class TvPlaylist(
    val entries: List<TvEntry>,
    val epgUrl: String?,
    val rejected: Int,
)
