package app.recording

import java.io.File

/** A recording's output to a file. */
class FileOutputSpec(val settings: Settings) {
    class Settings(val file: File)
}
