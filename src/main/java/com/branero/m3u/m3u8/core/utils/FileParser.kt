/*
 * Turns a picked Uri into a path: file Uris give their own path, document Uris are resolved by
 * provider and document id, other content Uris are asked for their _data column, and anything left
 * unresolved gives null.
 */
package com.branero.m3u.m3u8.core.utils

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore

/** File-system path of a picked file, so the playlist can be opened with FileInputStream. */
object FileParser {
    fun getPath(context: Context, uri: Uri): String? {
        if ("file".equals(uri.scheme, ignoreCase = true)) return uri.path
        if (DocumentsContract.isDocumentUri(context, uri)) {
            val id = DocumentsContract.getDocumentId(uri)
            // A document id such as "primary:Download/list.m3u" splits into type "primary" and
            // rest "Download/list.m3u"; an id without a colon keeps its whole text as type and
            // gets an empty rest.
            val type = id.substringBefore(':')
            val rest = id.substringAfter(':', "")
            when {
                type == "raw" -> return rest
                uri.authority == "com.android.externalstorage.documents" && type.equals("primary", true) ->
                    return "${Environment.getExternalStorageDirectory()}/$rest"
                // A media document carries its row id after the colon, which is looked up by _id
                // in the external files table.
                uri.authority == "com.android.providers.media.documents" ->
                    return queryData(context, MediaStore.Files.getContentUri("external"), "_id=?", arrayOf(rest))
            }
        }
        return if ("content".equals(uri.scheme, ignoreCase = true)) queryData(context, uri, null, null) else null
    }

    private fun queryData(context: Context, uri: Uri, selection: String?, args: Array<String>?): String? =
        context.contentResolver.query(uri, arrayOf("_data"), selection, args, null)?.use { c ->
            val column = c.getColumnIndex("_data")
            if (column >= 0 && c.moveToFirst()) c.getString(column) else null
        }
}
