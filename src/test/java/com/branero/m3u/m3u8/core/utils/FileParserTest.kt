/*
 * Checks that FileParser.getPath() returns a file URI's own path and, for a content URI, the
 * `_data` value of the provider registered for its authority.
 */
package com.branero.m3u.m3u8.core.utils

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileParserTest {
    /** Answers any query with one row whose `_data` column holds the file's path. */
    class FilesProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf("_data")).apply { addRow(arrayOf("/sdcard/Download/${uri.lastPathSegment}")) }
        /**
         * These members are required by ContentProvider and do nothing here.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun givesThePathOfFileAndContentUris() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals("/sdcard/list.m3u", FileParser.getPath(context, Uri.fromFile(File("/sdcard/list.m3u"))))

        // The authority must match the host of the URI below, or the resolver finds no provider
        // for the query.
        Robolectric.setupContentProvider(FilesProvider::class.java, "test.files")
        assertEquals("/sdcard/Download/tv.m3u", FileParser.getPath(context, Uri.parse("content://test.files/audio/tv.m3u")))
    }
}
