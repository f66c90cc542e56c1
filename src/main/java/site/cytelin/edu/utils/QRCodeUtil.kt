package site.cytelin.edu.utils

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

object QRCodeUtil {
    /**
     * The QR code of [content] as a black-on-white bitmap; null for empty content or a failed
     * encoding.
     */
    fun createQRCodeBitmap(content: String?, width: Int, height: Int): Bitmap? {
        // Null or empty content gives null before any encoding is tried.
        if (content.isNullOrEmpty()) return null
        return runCatching {
            val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height,
                mapOf(EncodeHintType.CHARACTER_SET to "utf-8", EncodeHintType.MARGIN to 1))
            // Index i maps to column i % width and row i / width, e.g. width 200, i 450 gives (50,
            // 2).
            val pixels = IntArray(width * height) { i -> if (matrix[i % width, i / width]) Color.BLACK else Color.WHITE }
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
        }.getOrNull()
    }
}
