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

    fun loadAllUsers(): List<User> =
        helper.readableDatabase.query("user", null, null, null, null, null, "id").use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor else null }.map {
                User(it.getLong(0), it.getString(1), it.getString(2), it.getString(3), it.getString(4))
            }.toList()
        }
}
