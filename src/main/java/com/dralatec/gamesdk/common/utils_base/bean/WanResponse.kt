package com.dralatec.gamesdk.common.utils_base.bean

/**
 * 数据实体类
 */

data class WanResponse<out T>(
    val status: Int? = null,
    val message: String? = null,
    val data: @UnsafeVariance T ?= null,
    val code: Int? = null,
    val dataStr: String? = null
)
