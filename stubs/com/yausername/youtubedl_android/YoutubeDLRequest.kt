/*
 * Stand-in for youtubedl-android's YoutubeDLRequest (not served on Maven Central): the links and
 * the yt-dlp options of one call, in the order they were added.
 */
package com.yausername.youtubedl_android

class YoutubeDLRequest(val urls: List<String>) {
    private val options = ArrayList<Pair<String, String?>>()

    constructor(url: String) : this(listOf(url))

    fun addOption(option: String): YoutubeDLRequest = apply { options.add(option to null) }

    fun addOption(option: String, argument: String): YoutubeDLRequest = apply { options.add(option to argument) }

    fun addOption(option: String, argument: Number): YoutubeDLRequest = addOption(option, argument.toString())

    fun hasOption(option: String): Boolean = options.any { it.first == option }

    /** The argument last given to option, or null. */
    fun getOption(option: String): String? = options.lastOrNull { it.first == option }?.second

    /** The command line yt-dlp would get: the options, then the links. */
    fun buildCommand(): List<String> = options.flatMap { listOfNotNull(it.first, it.second) } + urls
}
