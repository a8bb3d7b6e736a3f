/*
 * Holds configuration: agreement and policy URLs, domains, login keys, channel notify values, an
 * interface API bean, and backup IP and domain lists.
 */
package com.dralatec.gamesdk.common.utils_base.bean

import java.util.ArrayList

/**
 * Non-null strings default to empty; the notify fields, interfaceapi and both backup lists default
 * to null, so readers must null-check them.
 */
data class ConfigBean(
    val user_agreement: String = "",
    val privacy_policy: String = "",
    val domain: String = "",
    val user_center_url: String = "",
    val user_customer_url: String = "",
    val captcha_url: String = "",
    val one_login_key: String = "",
    val tap_one_login_key: String = "",
    val ali_app_id: String = "",
    val oppo_app_notify: String? = null,
    val mumu_app_notify: String? = null,
    val jiuyou_app_notify: String? = null,
    val vivo_app_notify: String? = null,
    val bilibili_app_notify: String? = null,
    val interfaceapi: InterfaceApiBean? = null,
    val backup_ip: ArrayList<String>? = null,
    val backup_domain: ArrayList<String>? = null,
)
