/*
 * Reads and writes user rows through the shared AppDatabase helper, getting the database from the
 * helper on each call.
 */
package com.xm.newcmysdk.database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

class UserDao(private val helper: AppDatabase) {
    /** A row with the same id replaces the old one. */
    fun insertUser(user: User) {
        val values = ContentValues().apply {
            put("id", user.id)
            put("ydk", user.ydk)
            put("androidId", user.androidId)
            put("packageName", user.packageName)
            put("params", user.params)
        }
        helper.writableDatabase.insertWithOnConflict("user", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * Columns are read by index, which matches table order because every column is queried; rows
     * come back sorted by id, and use closes the cursor.
     */
    fun loadAllUsers(): List<User> =
        helper.readableDatabase.query("user", null, null, null, null, null, "id").use { cursor ->
            buildList {
                while (cursor.moveToNext()) {
                    add(User(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)))
                }
            }
        }
}
