/*
 * Defines shared key name strings for SDK configuration, login and init flags, agreement entries,
 * and player and game data.
 */
package com.dralatec.gamesdk.common.utils_business.config

object KeyConfig {
    /**
     * Unlike the const keys below, these three are vars, so any code can change which key is used.
     */
    var SDK_API_CONFIG = "sdk_api_config"
    var CHANNEL_ID = "channel_id"
    var CHANNEL_NAME = "channel_name"

    const val IS_LOGIN = "is_login"
    const val IS_INIT = "is_init"
    const val USER_AGREEMENT = "userAgreement"
    const val PRIVACY_POLICY = "privacyPolicy"
    
    const val PLAYER_LIST = "player_list"
    const val PLAYER_USER_ACCOUNT = "player_user_account"
    const val PLAYER_TOKEN = "player_token"
    const val PLAYER_ID = "player_id"
    const val GAME_ID = "game_id"
    const val GAME_KEY = "game_key"
}
