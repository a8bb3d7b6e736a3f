/*
 * Holds a single integer status, zero unless the data sets it.
 */
package com.dralatec.gamesdk.module.account.bean

data class RealCheckBean(
    val status: Int = 0
)
