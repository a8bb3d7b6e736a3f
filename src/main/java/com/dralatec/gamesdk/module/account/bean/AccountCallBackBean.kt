/*
 * Holds an account callback's event, message and optional login data; errorCode's field is
 * JVM-transient.
 */
package com.dralatec.gamesdk.module.account.bean

import com.dralatec.gamesdk.common.utils_base.bean.LoginBean
import kotlin.jvm.Transient

data class AccountCallBackBean(
    var event: Int = 0,
    @Transient var errorCode: Int = 0,
    var msg: String? = "",
    var account: LoginBean? = null
)
