/*
 * Opens the SQLite database app_database, creates its one user table on first open, and shares a
 * single helper per process.
 */
package com.xm.newcmysdk.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class AppDatabase private constructor(context: Context) : SQLiteOpenHelper(context, "app_database", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE user (id INTEGER PRIMARY KEY, ydk TEXT, androidId TEXT, packageName TEXT, params TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun userDao() = UserDao(this)

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        // Double-checked: the volatile read skips the lock once set, and the second check under
        // the lock stops a second helper being built.
        fun getDatabase(context: Context): AppDatabase =
            INSTANCE ?: synchronized(this) { INSTANCE ?: AppDatabase(context).also { INSTANCE = it } }
    }
}
