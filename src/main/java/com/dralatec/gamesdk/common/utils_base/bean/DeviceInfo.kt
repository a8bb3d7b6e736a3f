/*
 * Pairs an Android ID and an OAID, both defaulting to empty strings.
 */
package com.dralatec.gamesdk.common.utils_base.bean

data class DeviceInfo(
    val androidId: String = "",
    val oaId: String = ""
)
