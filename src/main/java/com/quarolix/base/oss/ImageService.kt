/*
 * Builds image URL strings by appending processing suffixes to a given URL. resize adds an
 * x-oss-process resize query unless the URL already has one. textWatermark appends a watermark
 * segment whose text is encoded as URL-safe Base64 without line breaks.
 */
package com.quarolix.base.oss

import android.util.Base64
import android.util.Log

object ImageService {


    private const val font = "d3F5LXplbmhlaQ=="

    /**
     * 文字水印
     */
    fun textWatermark(any: String, text: String, size: Int): String {
        // URL-safe Base64 without wrapping keeps the text usable inside the URL, since '+' and '/'
        // become '-' and '_' and no newline is added.
        val encodedText = Base64.encodeToString(text.toByteArray(charset("UTF-8")), Base64.URL_SAFE or Base64.NO_WRAP)
        val newUrl = "@400w|watermark=2&type=$font&text=$encodedText&size=$size"
        Log.d("TextWatermark", any)
        Log.d("Text", text)
        Log.d("QuerySyring", newUrl)
        return any + newUrl
    }

    /**
     * 图片水印
     */
    @JvmStatic
    fun imageWatermark(any: String): String {
        if (any.contains("?x-oss-process")) {

            return any
        }
        val source = "watermark.webp?x-oss-process=image/resize,P_30"
        Base64.encodeToString(source.toByteArray(charset("UTF-8")), Base64.URL_SAFE or Base64.NO_WRAP)

        return any
    }

    /**
     *改变大小
     */
    @JvmStatic
    fun resize(any: String, width: Int, height: Int): String {
        // A URL that already carries a processing query is returned unchanged, so a second query
        // is never appended.
        if (any.contains("?x-oss-process")) {

            return any
        }
        // For example, "a.jpg" with width 200 and height 100 gives
        // "a.jpg?x-oss-process=image/resize,w_200,h_100,g_center".
        val query = "?x-oss-process=image/resize,w_$width,h_$height,g_center"
        return any + query
    }

    /**
     * 圆图
     */
    @JvmStatic
    fun circle(any: String): String {
        return any
    }

    /**
     * 圆角
     */
    @JvmStatic
    fun roundedCorners(any: String): String {
        return any
    }
}
