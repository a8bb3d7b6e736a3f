/*
 * Holds process-wide SDK state in a lazily created singleton: an Application reference and a
 * string-keyed config map read through typed getters. put and get wrap the concurrent map in a
 * ReentrantLock. The getters cast the stored values, so values under the game, channel and player
 * keys must be Strings, or the getters throw ClassCastException. Companion flags keep per-login
 * consent, login type and phone state outside the map and outside the lock.
 */
package com.dralatec.gamesdk.common.utils_business.cache

import android.app.Application
import com.dralatec.gamesdk.common.utils_business.config.KeyConfig
import com.meituan.android.walle.WalleChannelReader
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock

/**
 * 缓存管理类
 */
class BaseCache private constructor() {

    companion object {
        @JvmStatic
        val instance: BaseCache by lazy (LazyThreadSafetyMode.SYNCHRONIZED) {
             BaseCache()
        }

        /**
         * 本次登录，用户是否同意协议
         */
        var isAgree: Boolean = false

        /**
         * 本次登录，用户是否同意了隐私
         */
        var isPrivateDialogAgree:Boolean = false

        /**
         * is tap login
         */
        var isTapTapLogin = false

        /**
         * 登陆/注册的手机号
         */
        var phoneNumber:String = ""
    }

    private val mConfigs: ConcurrentHashMap<String, Any?> = ConcurrentHashMap()

    private val mLock = ReentrantLock()

    private var application: Application? = null
    private val DEFAULT_CHANNEL = "youku"

    fun getApplication(): Application? {
        return application
    }

    fun setApplication(app: Application) {
        application = app
    }

    /**
     * value is non-null, which ConcurrentHashMap requires, since it rejects null values.
     */
    fun put(key: String,value:Any){
        mLock.lock()
        mConfigs.put(key,value)
        mLock.unlock()
    }

    fun get(key: String): Any? {
        mLock.lock()
        val any = mConfigs.get(key)
        mLock.unlock()
        return any
    }

    fun isLogin():Boolean{
        // Only a stored Boolean true counts; a missing key or any other value gives false.
        return get("is_login") == true
    }

    fun getGameId():String{
        // A missing key gives "" here, while the channel getters below return null instead.
        return get("game_id") as String? ?: ""
    }

    fun getChannelId():String?{
        return get(KeyConfig.CHANNEL_ID) as String?
    }
    fun getChannelName():String?{
        return get(KeyConfig.CHANNEL_NAME) as String?
    }

    fun getGameKey():String{
        return get("game_key") as String? ?: ""
    }

    fun getSdkTagId():String{
        return  application?.run {
            // Falls back to the default when no application is set or the reader finds no channel.
            WalleChannelReader.getChannel(this)?: DEFAULT_CHANNEL
        }?: DEFAULT_CHANNEL
    }

    fun getUserId():String{
        return get("player_id") as String? ?: ""
    }

    fun getUserToken():String{
        return get("player_token") as String? ?: ""
    }



}
