/*
 * Runs SDK startup in two phases. initApplication does a one-time setup: it registers the
 * application, initialises the channel loader, loads project modules and registers activity
 * lifecycle callbacks. init stores the game id and key, prepares preferences, refreshes the local
 * URL config, optionally checks a saved player token and loads plugins. init does this work on the
 * IO dispatcher inside a Main-dispatcher coroutine, so its callback runs on the main thread after
 * every step finishes. verifyToken turns the check-token reply into a WanResponse. It then either
 * refreshes the stored token and login state or clears the saved token.
 */
package com.dralatec.gamesdk.module.init

import android.app.Activity
import android.app.Application
import android.content.Context

import com.google.gson.reflect.TypeToken
import com.dralatec.gamesdk.common.utils_base.bean.LoginCheckBean
import com.dralatec.gamesdk.common.utils_base.bean.WanResponse
import com.dralatec.gamesdk.common.utils_base.bean.WanResultResponse
import com.dralatec.gamesdk.common.utils_base.interfaces.CallBackListener
import com.dralatec.gamesdk.common.utils_base.net.CanOkHttp
import com.dralatec.gamesdk.common.utils_base.net.doNet
import com.dralatec.gamesdk.common.utils_base.parse.channel.ChannelLoader
import com.dralatec.gamesdk.common.utils_base.parse.plugin.PluginLoader
import com.dralatec.gamesdk.common.utils_base.parse.project.ProjectManager
import com.dralatec.gamesdk.common.utils_base.utils.KtUtils
import com.dralatec.gamesdk.common.utils_business.cache.BaseCache
import com.dralatec.gamesdk.common.utils_business.cache.SharePreferencesCache
import com.dralatec.gamesdk.common.utils_business.config.UrlConfig
import com.dralatec.gamesdk.common.utils_ui.ActivityLifecycle

import org.json.JSONObject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InitManager private constructor() {

    companion object {
        /**
         * SYNCHRONIZED lazy mode ensures concurrent first access still builds one instance.
         */
        val instance: InitManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            InitManager()
        }
    }

    /**
     * The setter mirrors each value into BaseCache under "is_init" before storing it. When true,
     * init skips all work and reports success at once.
     */
    var initState: Boolean = false
        set(value) {
            BaseCache.instance.put("is_init", value)
            field = value
        }


    private var isInitApplication = false

    private suspend fun verifyToken() {
        val playerToken = SharePreferencesCache.getString("player_token")
        // Without a saved token no request is made and login state is left untouched.
        if (playerToken.isEmpty()) {
            return
        }

        // If the config has no interfaceBean, the URL falls back to an empty string.
        val result: WanResultResponse = CanOkHttp()
            .url(UrlConfig.getInstance().interfaceBean?.checkToken ?: "")
            .addHeader("access-token", playerToken)
            .get()
            .doNet()

        // 解析为 WanResponse，解析失败时返回 null
        fun parseResponse(json: String): WanResponse<LoginCheckBean>? {
            // Blank input and any parse exception both yield null, so callers treat them as no
            // response.
            return try {
                if (json.isBlank()) {
                    null
                } else {
                    KtUtils.GSONA.fromJson<WanResponse<LoginCheckBean>>(
                        json,
                        object : TypeToken<WanResponse<LoginCheckBean>>() {}.type
                    )
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }
        }

        val loginCheckResponse: WanResponse<LoginCheckBean>? = run {
            try {
                val data = result.data
                if (!data.isNullOrEmpty()) {
                    val jsonObject = JSONObject(data)
                    // A status of 0 means the body already has the expected shape and is parsed
                    // unchanged.
                    if (jsonObject.optInt("status", -1) == 0) {
                        return@run parseResponse(data)
                    }
                    // Any other status is reshaped before parsing. The original data is kept as a
                    // string in dataStr, code is set from result.status, and data is dropped so it
                    // cannot break LoginCheckBean parsing. For example, {"status":1,"data":"x"}
                    // with result.status 401 becomes {"status":1,"dataStr":"x","code":401}.
                    runCatching { jsonObject.put("dataStr", jsonObject.optString("data", "")) }
                    jsonObject.put("code", result.status)
                    jsonObject.put("data", null)
                    return@run parseResponse(jsonObject.toString())
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            // 无数据或解析异常时构造失败结果
            val jsonObject = JSONObject()
            jsonObject.put("status", -1)
            jsonObject.put("code", result.status)
            jsonObject.put("message", null)
            parseResponse(jsonObject.toString())
        }
        val loginCheckBean = loginCheckResponse?.data

        // 验证token请求成功并且token验证通过
        if (loginCheckResponse?.status == 0 && loginCheckBean != null) {
            BaseCache.instance.put("player_token", loginCheckBean.refresh_token)
            SharePreferencesCache.putString(
                "player_token",
                loginCheckBean.refresh_token
            )
            BaseCache.instance.put(
                "player_id",
                loginCheckBean.plat_uid,
            )
            BaseCache.instance.put("is_login", true)
        } else if ((loginCheckResponse?.code ?: -1) > 0) {
            // 清空本地token
            SharePreferencesCache.putString(
                "player_token",
                ""
            )
        }


    }

    fun init(
        activity: Activity, gameId: String,
        gameKey: String,
        isChannel: Boolean = false,
        callBackListener: CallBackListener<Any>
    ) {
        if (initState) {
            callBackListener.onSuccess(null)
            return
        }

        // The Main-dispatcher coroutine wraps an IO block, so disk and network work stays off the
        // main thread while the callback comes back on it.
        GlobalScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                // 初始化 game id 和 key
                BaseCache.instance.setApplication(activity.application)
                BaseCache.instance.put("game_id", gameId)
                BaseCache.instance.put("game_key", gameKey)
                // 初始化sp
                SharePreferencesCache(activity).init()
                // 读取更新本地配置文件
                UrlConfig.getInstance().updateLocalConfig(activity)
                // 验证token，渠道登录不检查
                if (!isChannel) {
                    // This call suspends, so plugins load only after the token check completes.
                    verifyToken()
                }

                // 加载插件
                PluginLoader.get(activity).load(activity)
            }
            // Success depends only on whether the config yielded interfaceBean; a failed token
            // check does not fail init.
            if (UrlConfig.getInstance().interfaceBean == null) {
                callBackListener.onFailure(1001, "config接口错误")
            } else {
                // 返回初始化成功
                callBackListener.onSuccess(null)
            }
        }
    }

    fun initApplication(cxt: Application, context: Context) {
        if (!isInitApplication) {
            BaseCache.instance.setApplication(cxt)
            // 初始化渠道加载
            ChannelLoader.get(context).init(cxt)
            // 加载所有模块
            ProjectManager.init(context)?.loadAllProjects()

            ActivityLifecycle.instance.registerActivityLifecycleCallbacks(cxt)
            // The flag is set after all steps, so if any step throws, a later call runs the whole
            // setup again.
            isInitApplication = true
        }

    }
}
