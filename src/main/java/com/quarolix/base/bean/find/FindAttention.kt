/*
 * Holds a user id with a mutable attention flag for that user.
 */
package com.quarolix.base.bean.find

data class FindAttention(var uid: String, var isAttention: Boolean)
