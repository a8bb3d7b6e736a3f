/*
 * Declares one callback, onAgree, for a privacy agreement event.
 */
package com.dralatec.gamesdk.api.listener

/**
 * desc: 接口回调
 */
interface PrivacyCallBackListener {

    fun onAgree()
}
