package app.storage

import app.session.SessionInfo
import java.io.File

/** The folders an app stores into, and the session kept beside them. */
interface DirectoryProvider {
    fun getCacheDir(): File?

    fun getDataDir(): File?

    fun getDownloadDir(): File?

    fun getDrmSession(): SessionInfo?

    fun getFilesDir(): File

    fun getInternalDir(): File?

    fun getTempDir(): File?
}
