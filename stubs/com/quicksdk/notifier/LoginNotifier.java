// Stand-in for QuickSDK's LoginNotifier (an outside channel SDK not available here): the result of User.login, as ChannelSDK overrides it.
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface LoginNotifier {
    void onSuccess(UserInfo user);

    void onCancel();

    void onFailed(String msg, String trace);
}
