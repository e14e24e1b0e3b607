/*
 * Keeps the assistant avatar as a single file in the app's files directory; an import writes a
 * ".part" file beside it and renames it over the avatar only after the whole copy succeeded.
 */
package com.obdavex.notes.settings

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The assistant's avatar picture: a copy of the chosen image in the app's files. */
class AvatarFiles(context: Context) {
    /** The chosen picture; missing while the default avatar is shown. */
    val file = File(context.filesDir, "avatar")

    /** Copies the image at [uri] over the current one; throws when it can't be read, leaving the current one. */
    suspend fun import(resolver: ContentResolver, uri: Uri) = withContext(Dispatchers.IO) {
        // The copy goes to a file beside it and replaces the avatar only once complete.
        val part = File(file.path + ".part")
        try {
            // A null stream fails the !! and throws, as does a failed read or write; the current
            // avatar stays untouched either way.
            resolver.openInputStream(uri)!!.use { input -> part.outputStream().use { input.copyTo(it) } }
            // check throws IllegalStateException when the rename fails.
            check(part.renameTo(file))
        } finally {
            // After a successful rename the part file no longer exists, so this only removes
            // leftovers of a failed import.
            part.delete()
        }
    }

    /** Back to the default avatar. */
    fun reset() = file.delete()
}
