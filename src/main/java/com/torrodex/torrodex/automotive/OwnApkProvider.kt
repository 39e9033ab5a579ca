/*
 * Serves the app's own installed APK through a read-only content provider. Every entry point goes
 * through ownApk, which accepts only the exact path /base.apk with no query or fragment and throws
 * FileNotFoundException otherwise. Insert, delete and update always throw.
 */
package com.torrodex.torrodex.automotive

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import java.io.File
import java.io.FileNotFoundException

class OwnApkProvider : ContentProvider() {
    override fun onCreate() = true

    @Throws(FileNotFoundException::class)
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        if (mode != "r") throw FileNotFoundException("Read only")
        return ParcelFileDescriptor.open(ownApk(uri), ParcelFileDescriptor.MODE_READ_ONLY)
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        args: Array<out String>?,
        sort: String?,
    ): MatrixCursor {
        val file = ownApk(uri)
        // Keeps only the display-name and size columns, in the caller's order, and a null
        // projection returns both. For example, a projection of size plus an unknown column yields
        // a single size column.
        val columns = (projection ?: arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE))
            .filter { it == OpenableColumns.DISPLAY_NAME || it == OpenableColumns.SIZE }
            .toTypedArray()
        return MatrixCursor(columns).apply {
            addRow(columns.map { if (it == OpenableColumns.SIZE) file.length() else "TorroDex.apk" })
        }
    }

    override fun getType(uri: Uri): String {
        ownApk(uri); return "application/vnd.android.package-archive"
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException()
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int = throw UnsupportedOperationException()
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int = throw UnsupportedOperationException()
    private fun ownApk(uri: Uri): File {
        // The path must match exactly, so /base.apk/ or /other.apk is rejected, and a null context
        // makes requireNotNull throw.
        if (uri.path != "/base.apk" || uri.query != null || uri.fragment != null) throw FileNotFoundException()
        return File(requireNotNull(context).applicationInfo.sourceDir)
    }
}
