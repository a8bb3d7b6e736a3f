package com.dralatec.gamesdk.common.utils_business.config

/**
 * type is the numeric payment code; unlike LoginType, numbering starts at 0.
 */
enum class PayType(val type: Int) {
    HYKB(0),        // hykb 支付
    OPPO(1),        // OPPO 支付
    XIAOMI(2),      // 小米支付
    VIVO(3),        // vivo 支付
    UC(4),          // UC 支付
    HONOR(5),       // 荣耀支付
    MUMU(6),        // 木木支付
    LEIDIAN(7),     // 雷电支付
    HUAWEI(8),      // 华为支付
    ALIPAY(9),      // 支付宝
    WEIXIN(10),     // 微信支付
    M4399(11),      // 4399支付
    YYB(12),        // 应用宝支付
    BILI(13),       // Bili支付
    DOUYIN(14),     // 抖音支付
    BORAN(15),      // BORAN支付
    QUICK(16)
}
