/*
 * Declares the storage operations for User rows. one fetches a single user and defaults to the id
 * from UserUtil.getUid().
 */
package com.quarolix.base.roomdata.dao

import com.quarolix.base.roomdata.datatable.User
import com.quarolix.base.utils.UserUtil

interface UserDao {
    fun insert(vararg users: User)

    fun update(vararg users: User)

    fun delete(vararg users: User)

    fun getAll(): List<User>

    fun one(id: String = UserUtil.getUid()): User?
}
