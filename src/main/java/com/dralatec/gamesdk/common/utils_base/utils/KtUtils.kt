/*
 * Provides JSON conversion through one shared Gson instance, URL helpers that pick an http or
 * https scheme depending on whether the string contains a colon, and a process shutdown helper.
 * Both toJsonModel variants and toJsonString go through KtUtils.GSONA, so Gson settings added
 * there apply to every conversion. exitProcess finishes the tracked activities first and ends the
 * process only after a half-second delay on the main thread.
 */
package com.dralatec.gamesdk.common.utils_base.utils

import android.app.Activity
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.dralatec.gamesdk.common.utils_ui.ActivityLifecycle
import java.lang.reflect.Type
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object KtUtils {

    val GSONA: Gson = GsonBuilder()
        .create()

    /**
     * 将key排序，保证顺序固定
     */
    @JvmStatic
    fun sorted(keys: Set<String>): List<String> {
        // Natural String order is used, so uppercase sorts first: {"b","a","B"} gives
        // ["B","a","b"].
        return keys.sorted()
    }

    fun exitProcess(activity: Activity?) {
        ActivityLifecycle.instance
            .finishAll()
        // A throw from finish is swallowed so the delayed exit below is still scheduled.
        try {
            activity?.finish()
        } catch (e: Throwable) {

        }
        GlobalScope.launch (Dispatchers.Main){
            // The delay runs on the main dispatcher, so finish work queued above can run before
            // exitProcess(0) ends the process.
            delay(500)
            kotlin.system.exitProcess(0)
        }
    }
}

/**
 * 拼接域名和路径，域名中带":"时使用http，否则使用https
 */
fun getRealUrl(domain: String, path: String): String {
    return if (domain.contains(":")){
        "http://$domain$path"
    }else{
        "https://$domain$path"
    }
}

fun String.isHttpUrl():Boolean{
    return this.startsWith("http") && this.contains("://")
}

/**
 * 替换url的真实域名
 */
fun String.replaceRealUrl(domain: String, newDomain: String):String{
    // Every occurrence of domain is replaced; a colon anywhere in the result, even in the path,
    // selects http.
    var targetUrl = this.replace(domain, newDomain)
    if(!targetUrl.isHttpUrl()){
        targetUrl = if (targetUrl.contains(":")){
            "http://$targetUrl"
        }else{
            "https://$targetUrl"
        }
    }
    return targetUrl
}

fun String.replaceScheme(): String {
    return replace("https://", "").replace("http://", "")
}

inline fun <reified T> String.toJsonModel(): T? {
    return try {
        if (this.isBlank()) return null
        // The reified TypeToken keeps generic arguments such as List<Foo>; blank input returns
        // null before Gson is called.
        val type: Type = object : TypeToken<T?>() {}.type
        return KtUtils.GSONA.fromJson(this, type)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }
}

fun <T> String.toJsonModel(type: Type? = null): T? {
    // Unlike the reified variant, the caller supplies the Type; blank input and any parse failure
    // yield null.
    return try {
        if (this.isBlank()) return null
        return KtUtils.GSONA.fromJson(this, type)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }
}

fun <T> T.toJsonString():String{
    return KtUtils.GSONA.toJson(this)
}
