/*
 * Gates all logging behind isDebug, which only setDebugLogModel changes; when it is false or the
 * message is null, every call returns without touching AppLogger. Each single-argument method
 * delegates to its tagged twin with a null tag. In the tagged methods, a null tag logs through
 * AppLogger directly, while a non-null tag goes through AppLogger.tag first.
 * setDebugLogModel(true) replaces all sinks with one ForwardingLogSink showing thread info, five
 * method lines and the GameSDK tag; false only removes the sinks. Until setDebugLogModel(true) is
 * called, nothing is logged.
 */
package com.dralatec.gamesdk.common.utils_base.utils

import app.logging.AppLogger
import app.logging.ForwardingLogSink
import app.logging.LogSettings

/**
 * 调试工具类
 */
object LogUtils {

    private const val LOG_TAG = "GameSDK"

    @JvmStatic
    fun d(any: Any?) {
        // The check repeats in the tagged overload, so it returns before any delegation happens.
        if(!isDebug){
            return
        }
        if(any == null){
            return
        }
        d(null,any)
    }

    @JvmStatic
    fun d(tag: String? ,any: Any?) {
        if(!isDebug){
            return
        }
        if(any == null){
            return
        }
        // d hands the object itself to debug, while e, i and w pass its toString().
        if(tag == null){
            AppLogger.debug(any)
        }else{
            AppLogger.tag(tag).debug(any)
        }
    }

    @JvmStatic
    fun e(text: Any?){
        if(!isDebug){
            return
        }
        if(text == null){
            return
        }
        // The text is converted here, so the tagged overload receives a String and its own
        // toString call leaves it unchanged.
        e(null,text.toString())
    }

    @JvmStatic
    fun e(tag: String? ,text: Any?){
        if(!isDebug){
            return
        }
        if(text == null){
            return
        }
        if(tag == null ){
            AppLogger.error(text.toString())
        }else{
            AppLogger.tag(tag).error(text.toString())
        }
    }

    @JvmStatic
    fun i(text: Any?){
        if(!isDebug){
            return
        }
        if(text == null){
            return
        }
        i(null ,text.toString())
    }


    @JvmStatic
    fun i(tag: String? ,text: Any?){
        if(!isDebug){
            return
        }
        if(text == null){
            return
        }
        if(tag == null ){
            AppLogger.info(text.toString())
        }else{
            AppLogger.tag(tag).info(text.toString())
        }
    }

    @JvmStatic
    fun w(text: Any?){
        if(!isDebug){
            return
        }
        if(text == null){
            return
        }
        w(null,text.toString())
    }

    @JvmStatic
    fun w(tag: String? ,text: Any?){
        if(!isDebug){
            return
        }
        if(text == null){
            return
        }
        if(tag == null ){
            AppLogger.warn(text.toString())
        }else{
            AppLogger.tag(tag).warn(text.toString())
        }
    }

    @JvmStatic
    fun json(json: String?) {
        if (!isDebug) {
            return
        }
        if (json == null) {
            return
        }

        // The raw string is passed on; formatting it as JSON is left to AppLogger.json.
        json(null,json)
    }

    @JvmStatic
    fun json(tag: String?,json: String?) {
        if (!isDebug) {
            return
        }
        if (json == null) {
            return
        }

        if(tag == null){
            AppLogger.json(json)
        }else {
            AppLogger.tag(tag).json(json)
        }
    }

    /**
     * 是否是debug版本
     */
    var isDebug:Boolean = false
        /**
         * Only setDebugLogModel can change this, and its default of false keeps logging silent.
         */
        private set

    fun setDebugLogModel(isDebugLog: Boolean) {
        // The flag is set before the sinks change, so it is already updated once the new sink is
        // planted.
        isDebug = isDebugLog
        if (isDebugLog) {
            val settings: LogSettings = LogSettings.builder()
                .withThreadInfo(true)
                .withMethodCount(5)
                .withTag(LOG_TAG)
                .build()
            // Clearing before planting keeps a second setDebugLogModel(true) from adding another
            // sink beside the first.
            AppLogger.uprootAll()
            AppLogger.plant(ForwardingLogSink(settings))
        } else {
            AppLogger.uprootAll()
        }
    }

}
