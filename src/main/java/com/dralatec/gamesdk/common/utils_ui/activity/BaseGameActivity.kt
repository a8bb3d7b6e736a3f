/*
 * An empty open Activity that other activities can extend.
 */
package com.dralatec.gamesdk.common.utils_ui.activity

import android.app.Activity

open class BaseGameActivity : Activity()
