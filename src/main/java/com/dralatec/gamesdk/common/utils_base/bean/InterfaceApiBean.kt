/*
 * Groups eleven string values, one per named account, SMS, token and charge operation, into one
 * immutable data class.
 */
package com.dralatec.gamesdk.common.utils_base.bean

/**
 * Every field defaults to an empty string.
 */
data class InterfaceApiBean(
    val login: String = "",
    val setpassword: String = "",
    val getuserinfo: String = "",
    val getsmsconfig: String = "",
    val sendsms: String = "",
    val check: String = "",
    val getcode: String = "",
    val checkToken:String = "",
    val canceluser:String = "",
    val user_charge:String = "",
    val getreddotcount:String = ""
)
