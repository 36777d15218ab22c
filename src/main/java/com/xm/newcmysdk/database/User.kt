/*
 * One user table row; fields follow the table's column order.
 */
package com.xm.newcmysdk.database

data class User(
    var id: Long = 0,
    var ydk: String? = null,
    var androidId: String? = null,
    var packageName: String? = null,
    var params: String? = null,
)
