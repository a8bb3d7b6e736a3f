/*
 * Acts as a factory function that returns a new AccountManager on each invocation.
 */
package com.dralatec.gamesdk.module.account

internal object AccountManagerInstanceInitializer : () -> AccountManager {
    override fun invoke(): AccountManager = AccountManager()
}
