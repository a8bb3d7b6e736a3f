// Stand-in for QuickSDK's Payment (an outside channel SDK not available here): a billing stand-in, so every
// order ends UNPAID (PayNotifier.onFailed) unless a test's own call to setPaid(true) said the user paid;
// the role of the last order is kept for tests.
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

import java.util.UUID;

public class Payment {
    private static final Payment INSTANCE = new Payment();

    private static volatile boolean paid = false;

    private GameRoleInfo gameRoleInfo;

    public static Payment getInstance() {
        return INSTANCE;
    }

    /**
     * Only tests call this.
     */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /**
     * The role given with the last order, for tests.
     */
    public GameRoleInfo getGameRoleInfo() {
        return gameRoleInfo;
    }

    public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo gameRoleInfo) {
        this.gameRoleInfo = gameRoleInfo;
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
