package com.dralatec.gamesdk.common.utils_business.config

/**
 * type is the numeric login code; each constant carries a distinct value from 1 to 19.
 */
enum class LoginType(val type: Int) {
    PWD(1),      // 用户名密码登录
    CODE(2),
    ONE(3),      // 一键登录
    TAP(4),      // TapTap登录
    UC(5),       // UC登录
    ALI(6),      // 支付宝登录
    OPPO(7),     // OPPO登录
    XIAOMI(8),   // 小米登录
    VIVO(9),     // VIVO登录
    HONOR(10),   // 荣耀登录
    MUMU(11),    // 木木登录
    LEIDIAN(12), // 雷电登录
    HUAWEI(13),  // 华为登录
    M4399(14),   // 4399登录
    YYB(15),      // 应用宝登录
    BILI(16),    // bili登录
    DOUYIN(17),  // 抖音登录
    BORAN(18),
    QUICK(19)
}
