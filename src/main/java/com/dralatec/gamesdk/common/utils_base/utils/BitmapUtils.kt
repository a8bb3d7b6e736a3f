package com.dralatec.gamesdk.common.utils_base.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.Base64

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object BitmapUtils {

    fun getBitmapFromURL(src: String): Bitmap? {
        return try {
            val bitmap = if (src.startsWith("http")) {
                val url = URL(src)
                val connection = url.openConnection() as HttpURLConnection
                try {
                    connection.doInput = true
                    connection.connect()
                    // use closes the stream, and the finally block disconnects even when decoding
                    // throws.
                    connection.inputStream.use { BitmapFactory.decodeStream(it) }
                } finally {
                    connection.disconnect()
                }
            } else if (src.startsWith("file://")) {
                val path = src.replace("file://", "")
                BitmapFactory.decodeFile(path)
            } else {
                val decodeResult = Base64.decode(src, Base64.DEFAULT)
                BitmapFactory.decodeByteArray(decodeResult, 0, decodeResult.size)
            }
            bitmap

        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Allows up to 1024 KB and a longest side of 1920 pixels.
     */
    fun getCompressBigBitmap(image: Bitmap): ByteArray? {
        return getCompressBitmap(image, 1024, 1920.0)
    }

    fun getCompressBitmap(
        image: Bitmap,
        maxSizeKb: Int = 32,
        maxSide: Double = 256.0
    ): ByteArray? {
        return try {
            // Null means no scaling: with the default 256, a 200x100 image keeps its size and is
            // drawn directly.
            val resizeBitmap: Bitmap? = if (image.width > maxSide || image.height > maxSide) {
                // The longer side sets the scale factor, so aspect ratio is kept: 1024x512 with
                // maxSide 256 gives max(4, 2) = 4, so 256x128.
                val scale = (image.width / maxSide).coerceAtLeast(image.height / maxSide)
                // toInt truncates, so a side can end up one pixel shorter than the exact ratio.
                val newWidth = (image.width / scale).toInt()
                val newHeight = (image.height / scale).toInt()
                LogUtils.d("new w: $newWidth, h: $newHeight")
                Bitmap.createScaledBitmap(image, newWidth, newHeight, true)
            } else {
                null
            }
            val finalBmp = if (resizeBitmap != null) {
                Bitmap.createBitmap(resizeBitmap.width, resizeBitmap.height, Bitmap.Config.ARGB_8888)
            } else {
                Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
            }

            // The new ARGB bitmap is filled white before drawing, so transparent pixels come out
            // white in the JPEG.
            val canvas = Canvas(finalBmp)
            canvas.drawColor(Color.WHITE)
            val paint = Paint()
            paint.isFilterBitmap = true
            canvas.drawBitmap(resizeBitmap ?: image, 0f, 0f, paint)

            // Once this line is reached, the caller's bitmap is recycled.
            image.recycle()
            resizeBitmap?.recycle()

            val baos = ByteArrayOutputStream()
            var options = 100
            // Quality then drops by 5 until the size in whole KB is at most maxSizeKb or quality
            // reaches 0, so the result can still exceed maxSizeKb.
            finalBmp.compress(Bitmap.CompressFormat.JPEG, options, baos)

            // 这里压缩options%，把压缩后的数据存放到baos中
            while (baos.toByteArray().size / 1024 > maxSizeKb && options > 0) {
                // 每次都减少5
                options -= 5
                // 重置baos即清空baos
                baos.reset()
                // 这里压缩options%，把压缩后的数据存放到baos中
                finalBmp.compress(Bitmap.CompressFormat.JPEG, options, baos)
            }
            LogUtils.d("options:$options")
            val result = baos.toByteArray()
            finalBmp.recycle()
            result
        } catch (e: Throwable) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Returns the result of compress, or false when the file cannot be created or an IOException
     * occurs. An existing file is overwritten, because FileOutputStream truncates it.
     */
    fun saveBitmapToSdCard(bitmap: Bitmap, path: String): Boolean {
        val imgFile = File(path)
        var fos: FileOutputStream? = null
        return try {
            if (!imgFile.exists()) {
                if (!imgFile.createNewFile()) {
                    return false
                }
            }
            fos = FileOutputStream(imgFile)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
        } catch (e: IOException) {
            e.printStackTrace()
            false
        } finally {
            // Flush and close run whether compress succeeded or not. Errors here are only printed
            // and do not change the returned value.
            fos?.let {
                try {
                    it.flush()
                    it.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }
}
