/*
 * Turns a string into a black-and-white QR code bitmap with ZXing: the text is encoded as UTF-8
 * with the given margin, each cell of the resulting bit matrix becomes one black or white pixel,
 * and the pixels fill a new ARGB bitmap. A ZXing encoding error returns null.
 */
package com.xd.sdk.payment.utils

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import java.util.EnumMap

/**
 * 二维码生成工具类
 */
object QRCodeUtils {
    /**
     * 根据一个url 生成一个二维码
     */
    @JvmStatic
    fun generateQRCode4CNPay(
        url: String, width: Int, height: Int, margin: Int? = 0
    ): Bitmap? {
        val hints: MutableMap<EncodeHintType, Any?> = EnumMap(EncodeHintType::class.java)
        hints[EncodeHintType.CHARACTER_SET] = "UTF-8"
        hints[EncodeHintType.MARGIN] = margin
        try {
            val bitMatrix: BitMatrix = MultiFormatWriter().encode(
                url,
                BarcodeFormat.QR_CODE,
                width,
                height,
                hints
            )
            val matrixHeight = bitMatrix.height
            val matrixWidth = bitMatrix.width
            val pixels = IntArray(matrixWidth * matrixHeight)
            for (y in 0 until matrixHeight) {
                for (x in 0 until matrixWidth) {
                    // Pixels are row-major: in a 300-wide matrix, cell x=2, y=1 lands at index
                    // 1*300+2 = 302.
                    pixels[y * matrixWidth + x] = if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE
                }
            }
            // The bitmap takes the matrix's own size, not the width and height arguments directly.
            return Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888).apply {
                setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight)
            }
        } catch (e: WriterException) {
            return null
        }
    }
}
