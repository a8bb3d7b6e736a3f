/*
 * Holds the string fields of the param part of an order result, each defaulting to empty;
 * `package` is backquoted because it is a Kotlin keyword.
 */
package com.dralatec.gamesdk.module.purchase.bean

data class DataParam(
    val appid: String = "",
    val partnerid: String = "",
    val prepayid: String = "",
    val `package`: String = "",
    val noncestr: String = "",
    val timestamp: String = "",
    val sign: String = ""
)
