package com.dralatec.gamesdk.module.account

/**
 * Factory that builds a new AccountManager on each call; nothing is cached.
 */
private object AccountManagerInstanceInitializer : () -> AccountManager {
    override fun invoke(): AccountManager = AccountManager()
}
