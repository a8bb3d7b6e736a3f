/*
 * Gson type token for reading a nullable list of nullable LoginBean.
 */
package com.dralatec.gamesdk.module.account

import com.google.gson.reflect.TypeToken
import com.dralatec.gamesdk.common.utils_base.bean.LoginBean

class SetLoginSuccessLoginBeanListToken : TypeToken<ArrayList<LoginBean?>?>() {}
