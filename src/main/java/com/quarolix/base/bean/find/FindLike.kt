package com.quarolix.base.bean.find

/**
 * Reply to a like toggle: the new like state and the post's like count.
 */
data class FindLike(
    var is_like: Int? = 0,
    var number: Int? = 0
)
