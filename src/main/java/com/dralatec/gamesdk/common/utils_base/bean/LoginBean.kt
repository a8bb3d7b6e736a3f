/*
 * Login result fields, defaulting to empty or zero; only mobile and loginType can be reassigned
 * after construction.
 */
package com.dralatec.gamesdk.common.utils_base.bean

data class LoginBean(
    val access_token: String = "",
    val id_verify: Int = 0,
    val plat_uid: String = "",
    val user_account: String = "",
    var mobile: String = "",
    var loginType: Int = 0
)
