/*
 * Opens the game Activity for the quick-channel tests and names each Unity callback after its job,
 * so a reply can be awaited by that name. event runs one call and parses the JSON sent to the
 * named callback. The names are set only in open, after the Activity is set up.
 */
package com.dralatec.gamesdk.app

import android.content.Intent
import com.dralatec.gamesdk.testing.Harness
import com.dralatec.gamesdk.unity.GameActivity
import com.dralatec.gamesdk.unity.UnityGameSDKAPI
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/** The game's side of a session: its activity, Unity callbacks named after their jobs, replies read back. */
object QuickApp {
    val sdk: UnityGameSDKAPI get() = UnityGameSDKAPI.instance

    fun open(intent: Intent? = null): ActivityController<GameActivity> {
        val controller = Robolectric.buildActivity(GameActivity::class.java, intent).setup()
        sdk.gameObjectName = "Game"
        sdk.unityPrivacyCallbackName = "privacy"
        sdk.unityInitCallbackName = "init"
        sdk.unityAccountCallbackName = "account"
        sdk.unityPayCallbackName = "pay"
        sdk.unityExitCallbackName = "exit"
        return controller
    }

    fun event(method: String, call: () -> Unit) = JSONObject(Harness.reply(method, call))
}
