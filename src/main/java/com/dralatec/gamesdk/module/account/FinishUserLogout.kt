/*
 * Ends a user logout: after two seconds, clears login info and reports LOGOFF with code 1000.
 */
package com.dralatec.gamesdk.module.account

import com.dralatec.gamesdk.common.utils_base.bean.LoginBean
import com.dralatec.gamesdk.common.utils_base.config.TypeConfig
import com.dralatec.gamesdk.common.utils_business.cache.BaseCache

import kotlinx.coroutines.delay

/**
 * 用户注销 收尾
 */
internal suspend fun AccountManager.finishUserLogout() {
    delay(2000)
    isSwitchAccount = false
    // Captured before clearLoginInfo runs, so the reported data reflects the state before
    // clearing.
    val data = LoginBean(getUserToken(), plat_uid = BaseCache.instance.getUserId())
    clearLoginInfo()
    callBackToProject(TypeConfig.LOGOFF, 1000, data, "用户注销成功")
}
