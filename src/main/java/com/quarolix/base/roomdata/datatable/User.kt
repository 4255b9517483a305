/*
 * Holds a user's fields and saves them through the database's UserDao. save inserts the user when
 * no stored row exists for its uid. Otherwise it copies the fields onto the stored row and updates
 * that row.
 */
package com.quarolix.base.roomdata.datatable

import android.content.Context

import com.quarolix.base.BaseApplication
import com.quarolix.base.roomdata.XDatabase

class User {
    var uid: String = ""
    var pid: Int = 0
    var nickname: String? = null
    var sex: Int? = 1
    var token: String? = null
    var loginTime: Long = System.currentTimeMillis()
    var fingerprint:Boolean?=null

    fun isEmpty() = uid.isEmpty()

    fun save(context: Context = BaseApplication.instance.application) {
        // If no database is returned, dao is null, so the lookup yields null and the insert call
        // does nothing.
        val dao = XDatabase.getAppDataBase(context)?.userDao()
        val user = dao?.one(uid)
        // A stored row with an empty uid counts as missing, so the user is inserted.
        if (user == null || user.isEmpty()) {
            loginTime = System.currentTimeMillis()
            dao?.insert(this)
        } else {
            // pid is not copied onto the stored row, and fingerprint only when set.
            user.uid = uid
            user.fingerprint = fingerprint ?: user.fingerprint
            user.nickname = nickname
            user.sex = sex
            user.token = token
            // loginTime is refreshed on every save, whether the user is inserted or updated.
            user.loginTime = System.currentTimeMillis()
            dao.update(user)
        }
    }

    override fun toString(): String {
        return "User(uid='$uid', nickname=$nickname, sex=$sex, token=$token,fingerprint=$fingerprint)"
    }

}
