/*
 * Holds one order identifier, which defaults to an empty string.
 */
package com.dralatec.gamesdk.channel.quick

data class PayBean(
    val orderId: String = ""
)
