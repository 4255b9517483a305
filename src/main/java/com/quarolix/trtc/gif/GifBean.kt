/*
 * Holds one list row: the index posted on send, the row's display text and a flag.
 */
package com.quarolix.trtc.gif

class GifBean(
    val gifIndex: Int,
    val gifString: String,
    var countTime: Int,
    var gifSendSex: Int
)
