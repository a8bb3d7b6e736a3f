@file:JvmName("KtUtilsKt")

package com.dralatec.gamesdk.common.utils_base.utils

import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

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

/**
 * Removes every occurrence anywhere in the string, not only a leading scheme.
 */
fun String.replaceScheme(): String {
    return replace("https://", "").replace("http://", "")
}

inline fun <reified T> String.toJsonModel(): T? {
    return try {
        if (this.isBlank()) return null
        // The TypeToken keeps T's generic arguments, so a List<Foo> is parsed into Foo elements.
        val type1: Type = object : TypeToken<T?>() {}.type
        return KtUtils.GSONA.fromJson(this, type1)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }
}

fun <T> String.toJsonModel(type1: Type? = null): T? {
    return try {
        if (this.isBlank()) return null
        return KtUtils.GSONA.fromJson(this, type1)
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
