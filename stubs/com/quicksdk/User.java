// Stand-in for QuickSDK's User (an outside channel SDK not available here): login succeeds at once with a
// uid and token it makes; logout asked by the game needs no answer (the LogoutNotifier is for logouts begun in
// the channel's own UI, which the stand-in has none of); setGameRoleInfo keeps the last role reported.
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

public class User {
    private static final User INSTANCE = new User();

    private GameRoleInfo gameRoleInfo;

    public static User getInstance() {
        return INSTANCE;
    }

    public void login(Activity activity) {
        if (QuickSDK.getInstance().getLoginNotifier() != null) {
            String uid = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 1000000000L));
            String token = UUID.randomUUID().toString().replace("-", "");
            QuickSDK.getInstance().getLoginNotifier().onSuccess(new UserInfo(uid, token));
        }
    }

    public void logout(Activity activity) {
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo gameRoleInfo, boolean isCreate) {
        this.gameRoleInfo = gameRoleInfo;
    }

    /**
     * The role last given to setGameRoleInfo, for tests.
     */
    public GameRoleInfo getGameRoleInfo() {
        return gameRoleInfo;
    }
}
