/*
 * Mutable holder for role and server details, with an integer event type and an extra info string;
 * every field defaults to zero or empty.
 */
package com.dralatec.gamesdk.common.utils_base.bean

class GameRoleParams {
    var eventType: Int = 0
    var roleId: String = ""
    var roleName: String = ""
    var roleLevel: String = ""
    var roleType: String = ""
    var roleCreateTime: String = ""
    var roleVipLevel: String = ""
    var rolePartyName: String = ""
    var roleMoney: String = ""
    var rolePower: String = ""
    var chapter: String = ""
    var serverId: String = ""
    var serverName: String = ""
    var extraInfo: String = ""
}
