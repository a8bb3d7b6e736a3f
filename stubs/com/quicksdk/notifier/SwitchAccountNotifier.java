// Stand-in for QuickSDK's SwitchAccountNotifier (an outside channel SDK not available here): an account switch made in the channel's own UI, as ChannelSDK overrides it.
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface SwitchAccountNotifier {
    void onSuccess(UserInfo user);

    void onCancel();

    void onFailed(String msg, String trace);
}
