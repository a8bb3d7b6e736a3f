/*
 * Ends an account switch: waits two seconds, clears the switch flag and login info, then reports
 * code 1000.
 */
package com.dralatec.gamesdk.module.account

import com.dralatec.gamesdk.common.utils_base.config.TypeConfig

import kotlinx.coroutines.delay

/**
 * 切换账号 收尾
 */
internal suspend fun AccountManager.finishSwitchAccount() {
    delay(2000)
    isSwitchAccount = false
    clearLoginInfo()
    callBackToProject(TypeConfig.SWITCHACCOUNT, 1000, null, "switch account success")
}
