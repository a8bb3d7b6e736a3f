/*
 * Shared constants for SDK results: Chinese status texts for init, config, login, logout, logoff,
 * exit dialog, pay and share, plus integer feature codes.
 */
package com.dralatec.gamesdk.common.utils_base.config

object TypeConfig {

    //init
    const val MSG_INIT_FAIL = "初始化失败"
    const val MSG_INIT_SUCCESS = "初始化成功"

    //config
    const val MSG_CONFIG_ERROR = "config接口错误"

    //getExitDialogStatus
    const val MSG_NOT_EXIT_DIALOG = "不存在自定义退出弹窗"


    //login
    const val LOGIN = 100
    /**
     * Login texts: MSG_CANCEL and MSG_AGREE have no login wording, reading only as user cancelled
     * and agreed to terms.
     */
    const val MSG_LOGIN_SUCCESS = "登录成功"
    const val MSG_LOGIN_FAIL = "登录失败"
    const val MSG_CANCEL = "用户取消"
    const val MSG_AGREE = "同意协议"


    //switchaccount
    const val SWITCHACCOUNT = 101
    const val MSG_SWITCHACCOUNT = "切换账号成功"

    //logout
    const val LOGOUT = 102
    const val MSG_NOT_LOGIN = "未登录"
    const val MSG_LOGOUT_SUCCESS = "退出登录成功"

    //userCenter
    const val FUNC_USERCENTER = 250
    /**
     * Though grouped under userCenter, this text only says the SDK is not initialized.
     */
    const val MSG_NOT_INITIALIZED = "未初始化"

    //switch account
    const val FUNC_SWITCHACCOUNT = 251

    //logout
    const val FUNC_LOGOUT = 252

    //show float window
    const val FUNC_SHOW_FLOATWINDOW = 253

    //dismiss float window
    const val FUNC_DISMISS_FLOATWINDOW = 254

    //logoff
    const val LOGOFF = 104
    const val MSG_LOGOFF_SUCCESS = "用户注销成功"
    /**
     * Reports that a pending logoff was stopped successfully, not that logoff failed.
     */
    const val MSG_LOGOFF_CANCEL = "终止注销成功"

    //exitDialog
    const val MSG_EXIT_DIALOG_CANCEL = "存在自定义退出弹窗但取消退出"
    const val MSG_EXIT_DIALOG_SUCCESS = "存在自定义退出弹窗并成功退出"

    //pay
    const val PAY = 150
    /**
     * Pay has separate complete, fail and success texts and no cancel text here.
     */
    const val MSG_PAY_COMPLETE = "支付完成"
    const val MSG_PAY_FAIL = "支付失败"
    const val MSG_PAY_SUCCESS = "支付成功"

    //subs
    const val SUBS = 151

    //share
    const val MSG_SHARE_SUCCESS = "分享成功"
    const val MSG_SHARE_FAIL = "分享失败"
    const val MSG_SHARE_CANCEL = "分享取消"

}
