/*
 * Holds one playlist channel: title, stream URI, group, and an optional EPG id.
 */
package com.torrodex.torrodex.automotive

data class TvEntry(
    val title: String,
    val uri: String,
    val group: String = "Diğer",
    val epgId: String = "",
)
