// Stand-in for QuickSDK's LogoutNotifier (an outside channel SDK not available here): the result of User.logout, as ChannelSDK overrides it.
package com.quicksdk.notifier;

public interface LogoutNotifier {
    void onSuccess();

    void onFailed(String msg, String trace);
}
