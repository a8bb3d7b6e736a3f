/*
 * Holds one area-code entry, every field defaulting to an empty string.
 */
package com.dralatec.gamesdk.module.account.bean

data class AreaCode(
    val IsoCode: String = "",
    val CountryCode: String = "",
    val CountryName: String = "",
    val pinYin: String = "",
    val groupName: String = ""
)
