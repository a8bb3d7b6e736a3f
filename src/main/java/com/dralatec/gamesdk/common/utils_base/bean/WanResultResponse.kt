/*
 * Response model holding a nullable integer status and string data.
 */
package com.dralatec.gamesdk.common.utils_base.bean

data class WanResultResponse(
    val status: Int? = null,
    val data: String? = null
)
