/*
 * Stand-in for Cloud Firestore, whose server can't be had here: a small document store on this
 * machine. Each document is a JSON file under the folder that the system property firestore.dir
 * names (by default firestore/ in the temporary folder), at its document path. A merging set keeps
 * the fields it does not name, and a server timestamp is the time of the write.
 */
package com.google.firebase.firestore

import android.content.Context
import client.ComponentProvider
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import org.json.JSONObject
import transforms.ValueListener

class FirebaseFirestore private constructor() {
    fun collection(path: String) = CollectionReference(path)

    // What the client is built from, under the shrunk names the tree reads (taken under lock i):
    // a the component provider factory (from settings h), b the context, c the database id, d the
    // persistence key, e and f the auth and App Check providers, j the metadata provider.
    @JvmField val i = Any()
    @JvmField var a: ValueListener = ValueListener { ComponentProvider(it) }
    @JvmField var b: Context? = null
    @JvmField var c: Any? = "(default)"
    @JvmField var d: String = "[DEFAULT]"
    @JvmField var e: Any? = null
    @JvmField var f: Any? = null
    @JvmField var h: Any? = null
    @JvmField var j: Any? = null

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}

class CollectionReference internal constructor(private val path: String) {
    fun document(id: String) = DocumentReference("$path/$id")
}

class DocumentReference internal constructor(private val path: String) {
    fun collection(id: String) = CollectionReference("$path/$id")

    fun set(data: Map<String, Any?>, options: SetOptions): Task<Void> =
        try {
            val file = File(System.getProperty("firestore.dir")
                ?: File(System.getProperty("java.io.tmpdir"), "firestore").path, "$path.json")
            val document = if (options.merge && file.exists()) JSONObject(file.readText()) else JSONObject()
            merge(document, data)
            file.parentFile.mkdirs()
            file.writeText(document.toString())
            Tasks.forResult(null)
        } catch (error: Exception) {
            Tasks.forException(error)
        }

    private fun merge(document: JSONObject, data: Map<*, *>) {
        val now = System.currentTimeMillis()
        for ((key, value) in data) {
            val name = key.toString()
            when (value) {
                is FieldValue -> document.put(name, now)
                is Map<*, *> -> merge(document.optJSONObject(name) ?: JSONObject().also { document.put(name, it) }, value)
                else -> document.put(name, JSONObject.wrap(value))
            }
        }
    }
}

class FieldValue private constructor() {
    companion object {
        @JvmStatic
        fun serverTimestamp(): FieldValue = FieldValue()
    }
}

class SetOptions private constructor(val merge: Boolean) {
    companion object {
        @JvmStatic
        fun merge(): SetOptions = SetOptions(true)
    }
}
