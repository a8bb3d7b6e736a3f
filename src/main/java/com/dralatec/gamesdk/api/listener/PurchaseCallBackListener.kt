/*
 * Purchase callbacks: success, failure with a code and optional message, cancel, and complete.
 */
package com.dralatec.gamesdk.api.listener

/**
 * desc: 接口回调
 */
interface PurchaseCallBackListener {

    fun onSuccess()
    fun onFailure(errCode: Int, msg: String?)
    fun onCancel()
    fun onComplete()
}
