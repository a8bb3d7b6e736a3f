package com.dralatec.gamesdk.common.utils_base.config

/**
 * Codes run 1001 to 1021 in order, then USER_LOGOFF jumps to 1031; each value must stay distinct
 * so events can be told apart.
 */
object EventCode {

    ///初始化成功 request
    const val INIT_SUCCESS = 1001

    //初始化失败 request
    const val INIT_FAILURE = 1002

    //登录成功 request
    const val LOGIN_SUCCESS = 1003

    //登录失败 request
    const val LOGIN_FAILURE = 1004

    //取消登录
    const val LOGIN_CANCEL = 1005

    // 切换账号成功
    const val SWITCH_ACCOUNT_SUCCESS = 1006

    //切换账号失败
    const val SWITCH_ACCOUNT_FAILURE = 1007

    //取消切换账号
    const val SWITCH_ACCOUNT_CANCEL = 1008

    //退出登录成功 request
    const val LOGOUT_SUCCESS = 1009

    //退出登录失败 request
    const val LOGOUT_FAILURE = 1010


    //退出弹窗成功并退出 request
    const val EXIT_DIALOG_SUCCESS = 1011

    //退出弹窗成功并取消
    const val EXIT_DIALOG_CANCEL = 1012

    //不存在自定义退出弹窗
    const val EXIT_NO_DIALOG = 1013

    //支付成功
    const val PAY_SUCCESS = 1014

    //支付失败
    const val PAY_FAILURE = 1015

    //支付取消
    const val PAY_CANCEL = 1016

    //支付完成
    const val PAY_COMPLETE = 1017

    //分享成功
    const val SHARE_SUCCESS = 1018

    //分享失败
    const val SHARE_FAILURE = 1019

    //分享取消
    const val SHARE_CANCEL = 1020

    //同意隐私
    const val PRIVACY_AGREE = 1021

    //玩家注销 request
    const val USER_LOGOFF = 1031
}
