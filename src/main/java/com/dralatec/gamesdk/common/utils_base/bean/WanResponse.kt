package com.dralatec.gamesdk.common.utils_base.bean

/**
 * 数据实体类
 */

data class WanResponse<out T_Any>(
    val status: Int? = null,
    val message: String? = null,
    val data: @UnsafeVariance T_Any ?= null,
    val code: Int? = null,
    val dataStr: String? = null
)
