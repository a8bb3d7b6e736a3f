/*
 * Completes a channel login: it reads the channel type and OAuth values from loginMap, calls
 * loginApi on the IO dispatcher with the parameter names that channel uses, and maps the
 * WanResponse to one of three outcomes. Status 0 with data caches the user account and reports
 * success. Status 1018 shows a hint dialog or reports a cancel. Anything else reports failure with
 * code 1001. As an AccountManager extension it reports through that class's loginCallBackListener,
 * not through a return value.
 */
package com.dralatec.gamesdk.module.account

import android.app.Activity
import com.dralatec.gamesdk.common.utils_base.bean.LoginBean
import com.dralatec.gamesdk.common.utils_base.bean.WanResponse
import com.dralatec.gamesdk.common.utils_base.utils.LogUtils
import com.dralatec.gamesdk.common.utils_business.cache.SharePreferencesCache
import com.dralatec.gamesdk.common.utils_business.config.LoginType
import com.dralatec.gamesdk.module.account.dialog.LoginCancelUserHintDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 渠道登录
 */
internal suspend fun AccountManager.runChannelLogin(
    loginMap: HashMap<String, Any?>,
    activity: Activity?
) {
    // The cast throws if the key is missing or holds a non-Int value. Each branch below also calls
    // toString() on the map values, so a missing key is sent as the text "null".
    val loginType = loginMap["PARAMS_OAUTH_LOGIN_TYPE"] as Int
    // Only the request runs on the IO dispatcher. Everything after this block resumes on the
    // caller's context, so the dialog at the 1018 branch needs a main-thread caller.
    val wanResponse: WanResponse<LoginBean>? = withContext(Dispatchers.IO) {
        when (loginType) {
            LoginType.OPPO.type -> {
                loginApi(
                    loginType = loginType,
                    accessToken = loginMap["PARAMS_OAUTH_URL"].toString(),
                    account_id = loginMap["PARAMS_OAUTH_UID"].toString()
                )
            }

            LoginType.XIAOMI.type -> {
                // The bare-expression branches and the return@withContext branches are equivalent.
                // The value of the when becomes the withContext result.
                return@withContext loginApi(
                    loginType = loginType, session = loginMap["PARAMS_OAUTH_URL"].toString(), uid = loginMap["PARAMS_OAUTH_UID"].toString(), memo = loginMap["PARAMS_OAUTH_NICKNAME"].toString()
                )
            }

            LoginType.VIVO.type -> {
                loginApi(
                    loginType = loginType,
                    code = loginMap["PARAMS_OAUTH_URL"].toString()
                )
            }

            LoginType.HONOR.type -> {
                return@withContext loginApi(loginType = loginType, accessToken = loginMap["PARAMS_OAUTH_URL"].toString())
            }

            LoginType.MUMU.type -> {
                return@withContext loginApi(loginType = loginType, accessToken = loginMap["PARAMS_OAUTH_URL"].toString(), uid = loginMap["PARAMS_OAUTH_UID"].toString(), memo = loginMap["PARAMS_OAUTH_NICKNAME"].toString(), avatar = loginMap["PARAMS_OAUTH_AVATAR"].toString())
            }

            LoginType.LEIDIAN.type -> {
                return@withContext loginApi(loginType = loginType, accessToken = loginMap["PARAMS_OAUTH_URL"].toString(), uid = loginMap["PARAMS_OAUTH_UID"].toString())
            }

            LoginType.HUAWEI.type -> {
                return@withContext loginApi(
                    loginType = loginType,
                    token = loginMap["PARAMS_OAUTH_URL"].toString()
                )
            }

            LoginType.M4399.type -> {
                return@withContext loginApi(loginType = loginType, accessToken = loginMap["PARAMS_OAUTH_URL"].toString(), uid = loginMap["PARAMS_OAUTH_UID"].toString())
            }

            LoginType.YYB.type -> {
                return@withContext loginApi(loginType = loginType, accessToken = loginMap["PARAMS_OAUTH_URL"].toString(), open_id = loginMap["PARAMS_OAUTH_UID"].toString(), openkey = loginMap["PARAMS_OAUTH_NICKNAME"].toString())
            }

            LoginType.BILI.type -> {
                return@withContext loginApi(loginType = loginType, accessToken = loginMap["PARAMS_OAUTH_URL"].toString(), uid = loginMap["PARAMS_OAUTH_UID"].toString())
            }

            LoginType.BORAN.type -> {
                return@withContext loginApi(loginType = loginType, accessToken = loginMap["PARAMS_OAUTH_URL"].toString(), uid = loginMap["PARAMS_OAUTH_UID"].toString())
            }

            LoginType.QUICK.type -> {
                return@withContext loginApi(
                    loginType = loginType,
                    accessToken = loginMap["PARAMS_OAUTH_URL"].toString(),
                    uid = loginMap["PARAMS_OAUTH_UID"].toString(),
                    third_channel_type = loginMap["PARAMS_CHANNEL_TYPE"].toString()
                )
            }

            else -> {
                // Any loginType that is not listed above sends PARAMS_OAUTH_URL as authCode.
                loginApi(loginType = loginType, authCode = loginMap["PARAMS_OAUTH_URL"].toString())
            }
        }
    }
    // Success requires both status 0 and non-null data. For example, status 0 with null data falls
    // through to the final failure branch.
    if (wanResponse != null && wanResponse.status == 0 && wanResponse.data != null) {
        val loginBean = wanResponse.data!!
        // A null or empty account skips the write, so any previously cached account stays in
        // place.
        if (loginBean.user_account?.let { it.isNotEmpty() } == true) {// 缓存用户账号
            SharePreferencesCache.putString("player_user_account", loginBean.user_account)
        }
        loginCallBackListener.onSuccess(wanResponse.data)
    } else if (wanResponse != null && wanResponse.status == 1018) {
        if (activity != null) {
            LoginCancelUserHintDialog(activity, wanResponse.message, wanResponse.dataStr).show()
        } else {
            loginCallBackListener.onFailure(1001, "用户取消")
        }
    } else {
        // A null response has no message, so the default login-failed text is used. Both failure
        // paths report code 1001.
        val message = wanResponse?.message ?: "登录失败"
        LogUtils.d(message)
        loginCallBackListener.onFailure(1001, message)
    }
}
