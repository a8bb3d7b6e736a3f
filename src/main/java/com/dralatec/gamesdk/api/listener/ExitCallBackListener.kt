/*
 * Callbacks for when there is no exit dialog, or it is confirmed or cancelled.
 */
package com.dralatec.gamesdk.api.listener

/**
 * desc: 接口回调
 */
interface ExitCallBackListener {

    fun onNotExitDialog()

    fun onExitDialogSuccess()

    fun onExitDialogCancel()

}
