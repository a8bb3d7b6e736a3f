package com.dralatec.gamesdk.common.utils_base.bean

/**
 * 支付参数
 */

class PayParams {
    var envType = 0 //环境
    var price = 0.0 //价格
    var productId: String = "" // 商品id
    var productName: String = "" //商品名称
    var productDesc: String = "" //商品描述
    var productIndex: String = "" //支付商品索引
    /**
     * Defaults to 1, while envType and price start at zero.
     */
    var num: Int  = 1
    var gameMoney: String = ""
    var roleId: String = "" //角色id
    var roleName: String = "" //角色名称
    var roleLevel: String = "" //当前等级
    var serverId: String = "" //所在服务器的id
    var serverName: String = "" //所在服务器的名字
    var callback: String = "" //游戏回调地址
    var extension: String = "" // 自定义字段
    var orderId: String = "" // 订单号
}
