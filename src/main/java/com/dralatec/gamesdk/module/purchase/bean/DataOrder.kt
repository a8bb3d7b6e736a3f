package com.dralatec.gamesdk.module.purchase.bean

/**
 * 创建订单返回结果
 */
data class DataOrder(
    val orderId: String? = "",
    val url: String = "",
    val param: DataParam? = null
)
