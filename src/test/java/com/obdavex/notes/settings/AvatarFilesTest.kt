/*
 * Checks that an avatar import from a content URI whose stream fails partway leaves the earlier
 * avatar file unchanged. Robolectric's shadow content resolver serves a hand-made stream for the
 * URI, and the stored bytes are compared after the import throws.
 */
package com.obdavex.notes.settings

import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AvatarFilesTest {
    @Test fun importThatFailsPartwayKeepsTheOldAvatar() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        val avatars = AvatarFiles(app)
        avatars.file.writeBytes(byteArrayOf(1, 2, 3))
        val uri = Uri.parse("content://media/picked/1")
        // Some bytes arrive, then the read fails.
        val failing = object : InputStream() {
            var sent = 0
            override fun read() = if (sent++ < 100) 9 else throw IOException("gone")
        }
        shadowOf(app.contentResolver).registerInputStream(uri, failing)
        assertThrows(IOException::class.java) { runBlocking { avatars.import(app.contentResolver, uri) } }
        // The file still holds the three bytes written before the import.
        assertArrayEquals(byteArrayOf(1, 2, 3), avatars.file.readBytes())
    }
}
