/*
 * Renders text as a QR code bitmap with ZXing. The input is checked first, then the optional
 * character set, error-correction and margin hints are collected. The content is encoded into a
 * BitMatrix of the requested size, and each cell is copied into an ARGB pixel array using the two
 * given colours. Null comes back for empty content, a negative size or a WriterException.
 */
package com.quarolix.base.utils

import android.graphics.Bitmap
import android.graphics.Color
import android.text.TextUtils

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter

import java.util.Hashtable

object QRCodeUtil {
    //生成二维码
    @JvmOverloads
    fun createQRCodeBitmap(
        content: String?,
        width: Int,
        height: Int,
        character_set: String? = "UTF-8",
        error_correction: String? = "H",
        margin: String? = "2",
        color_black: Int = Color.BLACK,
        color_white: Int = Color.WHITE
    ): Bitmap? {
        /** 1.参数合法性判断  */
        if (TextUtils.isEmpty(content)) { // 为空则不生成
            return null
        }
        // Only negative sizes are rejected; zero is not caught by this check.
        if (width < 0 || height < 0) { // 宽和高都不能为负
            return null
        }
        try {
            /** 2.设置二维码相关配置  */
            val hints = Hashtable<EncodeHintType, Any?>()
            // A null or empty hint value leaves that hint out, so ZXing uses its own default for
            // it.
            if (!TextUtils.isEmpty(character_set)) {
                hints[EncodeHintType.CHARACTER_SET] = character_set // 字符转码格式设置
            }
            if (!TextUtils.isEmpty(error_correction)) {
                hints[EncodeHintType.ERROR_CORRECTION] = error_correction // 容错级别设置
            }
            if (!TextUtils.isEmpty(margin)) {
                hints[EncodeHintType.MARGIN] = margin // 空白边距设置
            }

            /** 3.生成二维码相关配置  */
            val bitMatrix = QRCodeWriter().encode(
                content,
                BarcodeFormat.QR_CODE,
                width,
                height,
                hints
            )

            /** 4.生成二维码  */
            val pixels = IntArray(width * height)
            // Pixels are stored row by row at y * width + x; with width 200, the cell at x 5, y 1
            // lands at index 205.
            for (y in 0 until height) {
                for (x in 0 until width) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = color_black // 黑块
                    } else {
                        pixels[y * width + x] = color_white // 白块
                    }
                }
            }

            /** 5.生成二维码Bitmap返回  */
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // The stride equals width because the array has no padding between rows.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
            return bitmap
        } catch (e: WriterException) {
            e.printStackTrace()
        }
        return null
    }
}
