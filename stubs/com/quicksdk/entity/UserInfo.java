// Stand-in for QuickSDK's UserInfo (an outside channel SDK not available here): the signed-in channel user
// LoginNotifier/SwitchAccountNotifier report; ChannelSDK reads its uid and token.
package com.quicksdk.entity;

public class UserInfo {
    private final String uid;
    private final String token;

    public UserInfo(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
