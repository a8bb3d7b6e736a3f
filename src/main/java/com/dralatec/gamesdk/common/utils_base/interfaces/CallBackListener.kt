/*
 * Generic result callback: onSuccess gets a nullable value, onFailure a code and message.
 */
package com.dralatec.gamesdk.common.utils_base.interfaces

interface CallBackListener<T> {
    fun onSuccess(t: T?)
    fun onFailure(code: Int, msg: String)
}
