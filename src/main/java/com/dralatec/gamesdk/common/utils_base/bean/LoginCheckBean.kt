/*
 * Login check result with defaults; only is_channel is mutable, and it starts false.
 */
package com.dralatec.gamesdk.common.utils_base.bean

data class LoginCheckBean(
    val refresh_token: String = "",
    val id_verify: Int = 0,
    val plat_uid: String = "",
    var is_channel:Boolean = false
)
