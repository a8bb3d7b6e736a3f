/*
 * Gson type token describing a nullable WanResponse whose data is a possibly null LoginBean.
 */
package com.dralatec.gamesdk.module.account

import com.google.gson.reflect.TypeToken
import com.dralatec.gamesdk.common.utils_base.bean.LoginBean
import com.dralatec.gamesdk.common.utils_base.bean.WanResponse

class LoginApiResultTypeToken2 :
    TypeToken<WanResponse<out LoginBean?>?>()
