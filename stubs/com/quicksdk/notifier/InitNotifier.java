// Stand-in for QuickSDK's InitNotifier (an outside channel SDK not available here): the result of Sdk.init, as ChannelSDK overrides it.
package com.quicksdk.notifier;

public interface InitNotifier {
    void onSuccess();

    void onFailed(String msg, String trace);
}
