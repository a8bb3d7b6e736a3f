/*
 * Runs a CanOkHttp request as a coroutine and turns the reply into either a raw code-and-body pair
 * or a Gson-parsed object of the caller's type. doNet and doNetNoLines execute the request, read
 * the body once and close the response. doNet also reports the host's line to UrlConfig as failed
 * and retries through canChangeLine and reRequest until isSuccess accepts a reply. doResult and
 * doResultNoLines build on those two with identical status handling, so a change to one pair
 * usually belongs in the other too.
 */
package com.dralatec.gamesdk.common.utils_base.net

import com.google.gson.reflect.TypeToken
import com.dralatec.gamesdk.common.utils_base.bean.WanResultResponse
import com.dralatec.gamesdk.common.utils_base.utils.KtUtils.GSONA
import com.dralatec.gamesdk.common.utils_business.config.UrlConfig
import okhttp3.Response
import org.json.JSONObject

/**
 * Closes the response so its connection is released; an error while closing is only printed, never
 * thrown.
 */
private fun close(response: Response?) {
    try {
        response?.close()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

suspend fun CanOkHttp.doNet(): WanResultResponse {
    var data = ""
    // -1 marks that no HTTP code was received, for example when execute throws or returns null.
    var code: Int = -1
    try {
        var result = execute()
        runCatching {
            // The body can be read only once, so it is taken before close; a read error leaves
            // data empty.
            data = result?.body()?.string() ?: ""
        }.onFailure {
            data = ""
        }
        code = result?.code() ?: -1
        close(result)
        if (!isSuccess(code, data)) {
            // Reports the current host's line as failed before switching to another one.
            UrlConfig.getInstance().lineFail(host)
            // Retry on the remaining lines until one succeeds or none are left
            while (canChangeLine()) {
                // runCatching swallows the errors of a single retry so the loop moves on to the
                // next line; because runCatching is inline, the return inside it leaves doNet
                // itself.
                runCatching {
                    reRequest()
                    result = execute()
                    runCatching {
                        data = result?.body()?.string() ?: ""
                    }.onFailure {
                        data = ""
                    }
                    code = result?.code() ?: -1
                    close(result)
                    if (isSuccess(code, data)) {
                        return WanResultResponse(code, data)
                    } else {
                        UrlConfig.getInstance().lineFail(host)
                    }
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    // Reached when the first attempt succeeded, when no line is left or after an exception; it
    // carries the last code and body that were read.
    return WanResultResponse(code, data)
}

suspend fun CanOkHttp.doNetNoLines(): WanResultResponse {
    var data = ""
    var code: Int = -1
    try {
        // Same steps as the first attempt in doNet, but without reporting the line or retrying.
        val result = execute()
        runCatching {
            data = result?.body()?.string() ?: ""
        }
        code = result?.code() ?: -1
        close(result)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return WanResultResponse(code, data)
}

/**
 * Accepts HTTP 200 outright; otherwise a JSON body with a non-negative status also counts, so a
 * 500 with {"status":0} succeeds. A body that is not a JSON object gives false.
 */
fun isSuccess(code: Int, data: String): Boolean {
    if (code == 200) {
        return true
    }
    runCatching {
        val jsonObj = JSONObject(data)
        if ((jsonObj.optInt("status", -1) ) >= 0) {
            return true
        }
    }
    return false
}

/**
 * Inline and reified so that TypeToken<T> captures the caller's full generic type for Gson.
 */
suspend inline fun <reified T> CanOkHttp.doResult(): T? {
    val wanResultResponse = doNet()
    val obtainData = {
        try {
            var result =wanResultResponse.data
            if (!result.isNullOrBlank()) {
                val typeToken = object : TypeToken<T>() {}.type
                GSONA.fromJson(result, typeToken)
            } else {
                null
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }
    try {
        val data = wanResultResponse.data
        if ((data != null) && (data.isNotEmpty())) {
            val json = JSONObject(wanResultResponse.data)
            val status = json.optInt("status", -1)
            // Status 0 means success, and the whole body maps onto T.
            return if ((status) == 0) {
                obtainData()
            } else {
                runCatching {
                    // For any other status the payload moves into dataStr as text, and data is
                    // dropped because JSONObject.put with null removes the key. For example,
                    // {"status":3,"data":{"a":1}} ends with the string {"a":1} in dataStr and no
                    // data field.
                    json.put("dataStr", json.optString("data", ""))
                }
                json.put("code", wanResultResponse.status)
                json.put("data", null)
                val result = json.toString()
                try {
                    if (!result.isNullOrBlank()) {
                        val typeToken = object : TypeToken<T>() {}.type
                        GSONA.fromJson(result, typeToken)
                    } else {
                        null
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                    null
                }
            }
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }
    // Empty or unparsable response: build a failure object for the caller
    val json = JSONObject()
    // Status -1 sends callers down their failure path; the null message adds no key, so only
    // status and code remain.
    json.put("status", -1)
    json.put("code", wanResultResponse.status)
    json.put("message", null)
    val result = json.toString()
    try {
        if (!result.isNullOrBlank()) {
            val typeToken = object : TypeToken<T>() {}.type
            return GSONA.fromJson(result, typeToken)
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }
    return null
}

suspend inline fun <reified T> CanOkHttp.doResultNoLines(): T? {
    // Same mapping as doResult, but built on doNetNoLines, so a failed reply is not retried on
    // other lines.
    val wanResultResponse = doNetNoLines()
    val obtainData = {
        try {
            var result =wanResultResponse.data
            if (!result.isNullOrBlank()) {
                val typeToken = object : TypeToken<T>() {}.type
                GSONA.fromJson(result, typeToken)
            } else {
                null
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }
    try {
        val data = wanResultResponse.data
        if ((data != null) && (data.isNotEmpty())) {
            val json = JSONObject(wanResultResponse.data)
            val status = json.optInt("status", -1)
            return if ((status) == 0) {
                obtainData()
            } else {
                runCatching {
                    json.put("dataStr", json.optString("data", ""))
                }
                json.put("code", wanResultResponse.status)
                json.put("data", null)
                val result = json.toString()
                try {
                    if (!result.isNullOrBlank()) {
                        val typeToken = object : TypeToken<T>() {}.type
                        GSONA.fromJson(result, typeToken)
                    } else {
                        null
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                    null
                }
            }
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }
    // Empty or unparsable response: build a failure object for the caller
    val json = JSONObject()
    json.put("status", -1)
    json.put("code", wanResultResponse.status)
    json.put("message", null)
    val result = json.toString()
    try {
        if (!result.isNullOrBlank()) {
            val typeToken = object : TypeToken<T>() {}.type
            return GSONA.fromJson(result, typeToken)
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }
    return null
}
