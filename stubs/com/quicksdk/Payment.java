// Stand-in for QuickSDK's Payment (an outside channel SDK not available here): a billing stand-in, so every
// order ends UNPAID (PayNotifier.onFailed) unless a test's own call to setPaid(true) said the user paid.
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

import java.util.UUID;

public class Payment {
    private static final Payment INSTANCE = new Payment();

    private static volatile boolean paid = false;

    public static Payment getInstance() {
        return INSTANCE;
    }

    /**
     * Only tests call this.
     */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo gameRoleInfo) {
        if (QuickSDK.getInstance().getPayNotifier() == null) {
            return;
        }
        if (paid) {
            String sdkOrderID = UUID.randomUUID().toString().replace("-", "");
            QuickSDK.getInstance().getPayNotifier().onSuccess(sdkOrderID, orderInfo.getCpOrderID(), orderInfo.getExtrasParams());
        } else {
            QuickSDK.getInstance().getPayNotifier().onFailed(orderInfo.getCpOrderID(), "订单未支付", "");
        }
    }
}
