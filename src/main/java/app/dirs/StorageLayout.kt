package app.dirs

import app.core2.ValuePair

/** Where each kind of file goes; extras holds the files folder first and a session second. */
class StorageLayout(
    val cacheDir: Any?,
    val dataDir: Any?,
    val downloadDir: Any?,
    val internalDir: Any?,
    val tempDir: Any?,
    val extras: ValuePair?,
)
