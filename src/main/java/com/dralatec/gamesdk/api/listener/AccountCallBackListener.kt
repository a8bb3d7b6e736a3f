package com.dralatec.gamesdk.api.listener

import com.dralatec.gamesdk.module.account.bean.AccountCallBackBean

/**
 * desc: 接口回调
 */
interface AccountCallBackListener {

    /**
     * 账号中心事件回调
     */
    fun onAccountEventCallBack(resultInfo: AccountCallBackBean)
}
