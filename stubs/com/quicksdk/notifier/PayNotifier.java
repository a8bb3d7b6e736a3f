// Stand-in for QuickSDK's PayNotifier (an outside channel SDK not available here): the result of Payment.pay, as ChannelSDK overrides it.
package com.quicksdk.notifier;

public interface PayNotifier {
    void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams);

    void onCancel(String cpOrderID);

    void onFailed(String cpOrderID, String msg, String trace);
}
