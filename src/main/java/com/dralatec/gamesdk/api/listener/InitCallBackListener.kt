/*
 * Reports initialization success, or failure with an error code and optional message.
 */
package com.dralatec.gamesdk.api.listener

/**
 * desc: 初始化回调
 */
interface InitCallBackListener {

    fun onSuccess()

    fun onFailure(errCode: Int, msg: String?)
}
