/*
 * Encodes a string as a QR code with ZXing and paints the resulting bit matrix into an ARGB bitmap
 * of black modules on white. Returns null if encoding throws a WriterException.
 */
package com.xd.intl.payment.utils

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import java.util.EnumMap

object QRCodeUtils {

    /**
     *@params: url: 需要生成二维码的内容。width、height: 二维码的宽度和高度。
     *          margin: 边距默认为0，可选填
     *@description:用于生成中国支付类型的二维码 获取「中国信任支付」的二维码图片Bitmap
     */
    @JvmStatic
    fun generateQRCode4CNPay(
        url: String,
        width: Int,
        height: Int,
        margin: Int? = 0
    ): Bitmap? {
        val hints: EnumMap<EncodeHintType, Any?> =
            EnumMap(EncodeHintType::class.java)
        hints[EncodeHintType.CHARACTER_SET] = "UTF-8"
        hints[EncodeHintType.MARGIN] = margin
        var bitmap: Bitmap? = null
        try {
            val bitMatrix: BitMatrix = MultiFormatWriter().encode(
                url,
                BarcodeFormat.QR_CODE,
                width,
                height,
                hints
            )
            // Size is read back from the matrix rather than assumed equal to the requested width
            // and height.
            val matrixH = bitMatrix.getHeight()
            val matrixW = bitMatrix.getWidth()
            val pixels = IntArray(matrixH * matrixW)
            for (y in 0 until matrixH) {
                for (x in 0 until matrixW) {
                    // Pixels are stored row by row at index y * width + x, e.g. x=3, y=2 in a
                    // 10-wide matrix lands at 23; -0x1000000 is opaque black and -0x1 opaque white
                    // in ARGB.
                    if (bitMatrix[x, y]) pixels[y * matrixW + x] = -0x1000000 else pixels[y * matrixW + x] =
                        -0x1
                }
            }
            bitmap = Bitmap.createBitmap(
                matrixW,
                matrixH,
                Bitmap.Config.ARGB_8888
            )
            bitmap.setPixels(pixels, 0, matrixW, 0, 0, matrixW, matrixH)
        } catch (e: WriterException) {
        }
        return bitmap
    }

}
