/*
 * Shows a photo file as a cropped, clipped image, decoding it on the IO dispatcher so the main
 * thread never reads the file. produceState starts at null and restarts whenever the file changes.
 * Until decodeThumb returns a bitmap, and permanently if it returns null, a placeholder tile of at
 * least 72 dp is drawn instead.
 */
package com.obdavex.notes.ui

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.obdavex.notes.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** A photo file decoded off the main thread; an empty tile stands in while loading or when unreadable. */
@Composable
fun PhotoThumb(file: File, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val bitmap by produceState<ImageBitmap?>(null, file) {
        value = withContext(Dispatchers.IO) { decodeThumb(file) }
    }
    val shape = MaterialTheme.shapes.small
    // Copied to a local val so the delegated state can be smart-cast after the null check.
    val image = bitmap
    if (image != null) {
        Image(
            bitmap = image,
            contentDescription = context.getString(R.string.photo),
            contentScale = ContentScale.Crop,
            modifier = modifier.clip(shape),
        )
    } else {
        Box(modifier.sizeIn(minWidth = 72.dp, minHeight = 72.dp).background(MaterialTheme.colorScheme.surfaceVariant, shape))
    }
}

// Halves the size until the longer side is at most 1024 px, so large camera photos fit in memory.
private fun decodeThumb(file: File): ImageBitmap? {
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(file.path, bounds)
    var sample = 1
    // Example: a 4000 × 3000 photo gives 4000, then 2000, then 1000, so the loop stops at sample 4
    // and decodes about 1000 × 750. If the bounds read fails, the sizes are not above 1024, so
    // sample stays 1.
    while (maxOf(bounds.outWidth, bounds.outHeight) / sample > 1024) sample *= 2
    return BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply { inSampleSize = sample })?.asImageBitmap()
}
