/*
 * Saves the picture an ImageView currently shows as a JPEG in the external storage Download folder
 * and reports the outcome to an onFileSaveListener. saveImage takes the view's drawing cache and
 * hands it to saveImageTask. The task writes and registers the file in doInBackground and keeps
 * any exception in error. onPostExecute then picks onSaveFail or onSaveSuccess from that field.
 */
package com.lanrilor.developer.doulongwan.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Environment
import android.widget.ImageView
import com.lanrilor.developer.doulongwan.base.DLog
import com.lanrilor.developer.doulongwan.interfaces.onFileSaveListener
import java.io.File
import java.io.FileOutputStream
import java.util.Date

class ImageUtil {
    companion object {
        var TAG = "ImageUtil"
            private set


        fun saveImage(c: Context, image: ImageView, onFileSaveListener: onFileSaveListener) {
            // Enabling the cache lets drawingCache build a bitmap of the view.
            image.isDrawingCacheEnabled = true
            val bitmap = image.drawingCache
            // When no bitmap is available, nothing is saved and the listener is never called.
            if (bitmap != null) {
                saveImageTask(c, onFileSaveListener).execute(bitmap)
            }
        }

    }

    class saveImageTask(private var c: Context, private var listener: onFileSaveListener) : AsyncTask<Bitmap, Void, String>() {
        private var error: Exception? = null

        override fun doInBackground(vararg bitmap: Bitmap?): String {
            var result = "照片存储失败，请重试！"
            val sdcard = Environment.getExternalStorageDirectory().toString()
            DLog.d(TAG, "sdcard=$sdcard")
            try {
                val file = File("$sdcard/Download")
                if (!file.exists()) {
                    file.mkdirs()
                }
                // The name is the current time in milliseconds, so two saves in the same
                // millisecond write the same file.
                val jpgFile = File(file.absolutePath, Date().time.toString() + ".JPEG")
                // use closes the stream even when compress throws. Quality 100 is the highest JPEG
                // setting.
                FileOutputStream(jpgFile).use { fout ->
                    bitmap[0]!!.compress(Bitmap.CompressFormat.JPEG, 100, fout)
                    fout.flush()
                }
                result = "文件存储成功，" + file.absolutePath + "/" + jpgFile.name

                val uri = Uri.fromFile(jpgFile)
                // Broadcasting the file's Uri asks the media scanner to index it so gallery apps
                // can list it.
                c.sendBroadcast(Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri))
            } catch (e: Exception) {
                e.printStackTrace()
                DLog.e(TAG, e.message)
                // The exception is kept so that onPostExecute, on the main thread, reports failure
                // instead of success.
                error = e
            }

            return result
        }

        override fun onProgressUpdate(vararg values: Void?) {
            super.onProgressUpdate(*values)
            listener?.onProgress(values)
            DLog.d(TAG, "onProgressUpdate: $values")
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            DLog.d(TAG, "onPostExecute: $result")
            val e = error
            if (e != null) {
                // The failure code passed on is the exception's hashCode, not a fixed code.
                listener?.onSaveFail(e.hashCode(), e.message.toString())
            } else {
                listener?.onSaveSuccess(result.toString())
            }
        }
    }
}
