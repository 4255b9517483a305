/*
 * A SQLiteOpenHelper (file x_database.db, version 1) that stores User rows and hands out a UserDao
 * built on plain SQLite calls. values maps each User field to a column. query reads rows back by
 * column position in the order onCreate declares them, so values, query and the CREATE statement
 * must change together. getAppDataBase keeps a single helper, built on the application context,
 * behind a synchronized check.
 */
package com.quarolix.base.roomdata

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.quarolix.base.BaseApplication
import com.quarolix.base.roomdata.dao.UserDao
import com.quarolix.base.roomdata.datatable.User

/**
 * The app's local database: one table User (the signed-in accounts), key uid.
 */
class XDatabase private constructor(context: Context) :
    SQLiteOpenHelper(context, "x_database.db", null, 1) {

    /**
     * Each DAO call opens writableDatabase or readableDatabase on this helper. The first open
     * creates the table through onCreate.
     */
    private val userDao = object : UserDao {
        override fun insert(vararg users: User) {
            // CONFLICT_REPLACE makes an insert with an existing uid replace the old row, so insert
            // also works as a save.
            users.forEach { writableDatabase.insertWithOnConflict(T, null, values(it), SQLiteDatabase.CONFLICT_REPLACE) }
        }

        override fun update(vararg users: User) {
            // Rows are matched by uid; a User whose uid has no row changes nothing.
            users.forEach { writableDatabase.update(T, values(it), "uid=?", arrayOf(it.uid)) }
        }

        override fun delete(vararg users: User) {
            users.forEach { writableDatabase.delete(T, "uid=?", arrayOf(it.uid)) }
        }

        // A null selection returns every row.
        override fun getAll(): List<User> = query(null, null)

        override fun one(id: String): User? = query("uid=?", arrayOf(id)).firstOrNull()
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE $T (uid TEXT PRIMARY KEY NOT NULL, pid INTEGER NOT NULL, nickname TEXT, sex INTEGER, token TEXT, loginTime INTEGER NOT NULL, fingerprint INTEGER)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun userDao(): UserDao = userDao

    private fun values(u: User) = ContentValues().apply {
        put("uid", u.uid)
        put("pid", u.pid)
        put("nickname", u.nickname)
        put("sex", u.sex)
        put("token", u.token)
        put("loginTime", u.loginTime)
        put("fingerprint", u.fingerprint)
    }

    private fun query(where: String?, args: Array<String>?): List<User> =
        readableDatabase.query(T, null, where, args, null, null, null).use { c ->
            val list = ArrayList<User>()
            // The query passes null for the column list, so the cursor holds every column in table
            // order, uid at 0 through fingerprint at 6, and each column is read by that index.
            while (c.moveToNext()) list.add(User().apply {
                uid = c.getString(0)
                pid = c.getInt(1)
                nickname = c.getString(2)
                sex = c.intOrNull(3)
                token = c.getString(4)
                loginTime = c.getLong(5)
                // fingerprint is stored as an integer. Any non-zero value reads back as true, 0 as
                // false, and NULL stays null.
                fingerprint = c.intOrNull(6)?.let { it != 0 }
            })
            list
        }

    private fun Cursor.intOrNull(i: Int) = if (isNull(i)) null else getInt(i)

    companion object {
        private const val T = "User"
        private var db: XDatabase? = null

        @JvmStatic
        @Synchronized
        fun getAppDataBase(context: Context? = BaseApplication.instance.application): XDatabase? {
            // The helper is built on the application context, not the caller's context. If both
            // the given context and the application are null, db stays null and null is returned.
            if (db == null) (context ?: BaseApplication.instance.application)?.let { db = XDatabase(it.applicationContext) }
            return db
        }
    }
}
