/*
 * Creates an empty JPEG file under the app's external Pictures folder and returns it with its
 * absolute path.
 */
package app.photofilter.main.utils

import android.content.Context
import android.os.Environment
import java.io.File
import java.io.IOException

object ImageFileUtils {

    /** A new image file in the app's own Pictures folder, which needs no storage permission. */
    @Throws(IOException::class)
    fun createImageFile(context: Context): Pair<File, String> {
        // createTempFile adds a random part after the timestamp, so names stay distinct within one
        // millisecond.
        val imageFile = File.createTempFile("JPEG_${System.currentTimeMillis()}_", ".jpg",
            context.getExternalFilesDir(Environment.DIRECTORY_PICTURES))
        return Pair(imageFile, imageFile.absolutePath)
    }
}
