/*
 * Stand-in for a crash reporter's session metadata files: user data, custom keys and rollout state
 * are JSON files in the session's folder.
 */
package store

import android.util.Log
import java.io.File
import java.nio.charset.Charset
import org.json.JSONArray
import org.json.JSONObject

class MetaStore(val fileStore: FileStore) {
    fun writeUserData(sessionId: String, userId: String?) {
        write(fileStore.getSessionFile(sessionId, "user-data"), JSONObject().put("userId", userId ?: JSONObject.NULL).toString())
    }

    fun writeKeyData(sessionId: String, keys: Map<String, String>, isInternal: Boolean) {
        write(fileStore.getSessionFile(sessionId, if (isInternal) "internal-keys" else "keys"), JSONObject(keys).toString())
    }

    private fun write(file: File, json: String) {
        try {
            file.writeText(json, UTF_8)
        } catch (e: Exception) {
            Log.w(TAG, "Error serializing metadata.", e)
            deleteFile(file)
        }
    }

    companion object {
        private const val TAG = "FirebaseCrashlytics"

        @JvmField
        val UTF_8: Charset = Charsets.UTF_8

        @JvmStatic
        fun rolloutsToJson(rollouts: List<*>): String = JSONObject().put("rolloutsState", JSONArray(rollouts.map { JSONObject.wrap(it) })).toString()

        @JvmStatic
        fun deleteWithReason(file: File, reason: String) {
            if (file.exists()) {
                Log.d(TAG, "$reason. Deleting ${file.absolutePath}")
                file.delete()
            }
        }

        @JvmStatic
        fun deleteFile(file: File) {
            if (file.exists() && file.delete()) Log.i(TAG, "Deleted corrupt file: ${file.absolutePath}")
        }
    }
}

/** The folder of each session's files under root. */
class FileStore(private val root: File) {
    fun getSessionFile(sessionId: String, name: String): File = File(File(root, sessionId).apply { mkdirs() }, name)
}
