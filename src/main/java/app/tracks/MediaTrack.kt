package app.tracks

/** A media track, made empty. */
class MediaTrack private constructor() {
    companion object {
        @JvmStatic
        fun create(): MediaTrack = MediaTrack()
    }
}
