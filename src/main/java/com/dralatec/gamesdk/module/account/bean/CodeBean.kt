/*
 * Holds a single is_pop flag, false unless the data sets it.
 */
package com.dralatec.gamesdk.module.account.bean

data class CodeBean(
    var is_pop: Boolean = false
)
