/*
 * Lists the five share targets as plain enum constants.
 */
package com.dralatec.gamesdk.common.utils_business.config

enum class ShareType {
    QQ,
    QZONE,
    WX,
    WXTIMELINE,
    SINA
}
