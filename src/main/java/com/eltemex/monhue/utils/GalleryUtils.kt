package com.eltemex.monhue.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object GalleryUtils {
    /**
     * The file path of a picked image: a file uri's own path, or the path the media store keeps
     * for a content uri; null when there is none.
     */
    fun getPath(context: Context, uri: Uri): String? {
        if (ContentResolver.SCHEME_FILE == uri.scheme) return uri.path
        context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)
            ?.use { if (it.moveToFirst()) return it.getString(0) }
        return null
    }
}
