/*
 * Records which resource id an XML element gave each styleable attribute, keyed by attribute id,
 * so the id can be looked up later by attribute.
 */
package com.quarolix.base.skin

import android.content.res.TypedArray
import android.util.SparseIntArray

class SkinAttrsBean {

    private val array: SparseIntArray by lazy{ SparseIntArray()}
    /**
     *  存入  xmlKey  xml的key
     *       xmlValue xml的value
     */
    fun put(typedArray: TypedArray, styleable: IntArray) {
        val len = typedArray.length()
        for (i in 0 until len) {
            // styleable must be at least as long as typedArray, because index i pairs styleable[i]
            // with the value at position i.
            val xmlKey = styleable[i]
            // An attribute that holds no resource reference is stored as -1.
            val xmlValue = typedArray.getResourceId(i, -1)
            array.put(xmlKey, xmlValue)
        }
    }

    /**
     *  根据attrs key 找资源的id
     */
    operator fun get(attrs: Int): Int {
        // An attribute that was never put returns 0, the SparseIntArray default, not -1.
        return array.get(attrs)
    }

    override fun toString(): String {
        val buffer = StringBuilder()
        with(array) {
            for (i in 0 until size()) {
                val key = keyAt(i)
                val value = valueAt(i)
                buffer.append(" key:")
                    .append(key)
                    .append(" value:")
                    .append(value)
            }
        }
        return buffer.toString()
    }
}
