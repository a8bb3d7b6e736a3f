// Stand-in for QuickSDK's ExitNotifier (an outside channel SDK not available here): the result of Sdk.exit, as ChannelSDK overrides it.
package com.quicksdk.notifier;

public interface ExitNotifier {
    void onSuccess();

    void onFailed(String msg, String trace);
}
