// Stands for the ZenroTor SDK (an outside sign-in and payment SDK not available here).
// Keeps the last RoleInfo and CustomPayParam it received (getLastRole, getLastPay) for tests to read;
// a role without an id is refused.
package com.zenrotor.gamesdk;

import android.app.Activity;

import com.zenrotor.gamesdk.listener.OnInitSdkListener;
import com.zenrotor.gamesdk.listener.OnLoginListener;
import com.zenrotor.gamesdk.listener.OnLogoutListener;
import com.zenrotor.gamesdk.listener.OnPaymentListener;
import com.zenrotor.gamesdk.listener.SubmitRoleInfoCallBack;
import com.zenrotor.gamesdk.model.CustomPayParam;
import com.zenrotor.gamesdk.model.LogincallBack;
import com.zenrotor.gamesdk.model.PaymentCallbackInfo;
import com.zenrotor.gamesdk.model.PaymentErrorMsg;
import com.zenrotor.gamesdk.model.RoleInfo;

import java.util.UUID;

/**
 * Signs in a member it makes up, accepts every role, charges nothing: payments are unpaid unless a
 * test's own call set {@link #paid}. Keeps the login and logout listener added last (one channel per game).
 */
public class ZenroTorManager {
    private static final ZenroTorManager INSTANCE = new ZenroTorManager();

    /**
     * Set only by a test's own call; then payments answer paid.
     */
    public static boolean paid;

    private OnLoginListener loginListener;
    private OnLogoutListener logoutListener;
    private RoleInfo lastRole;
    private CustomPayParam lastPay;

    public static ZenroTorManager getInstance() {
        return INSTANCE;
    }

    public void addLoginListener(OnLoginListener listener) {
        loginListener = listener;
    }

    public void addLogoutListener(OnLogoutListener listener) {
        logoutListener = listener;
    }

    /**
     * This stand-in shows no float button.
     */
    public void setFloatInitXY(int x, int y) {
    }

    /**
     * Needs the game's Activity; the channel is that Activity's package.
     */
    public void initSdk(Activity activity, OnInitSdkListener listener) {
        if (activity == null) {
            listener.initError(null, "初始化失败：没有 Activity");
        } else {
            listener.initSuccess(activity.getPackageName(), "初始化成功");
        }
    }

    /**
     * The login box here cannot be closed, so force changes nothing: a new member signs in each time.
     */
    public void showLogin(boolean force) {
        if (loginListener != null) {
            LogincallBack result = new LogincallBack();
            result.mem_id = UUID.randomUUID().toString();
            loginListener.loginSuccess(result);
        }
    }

    public RoleInfo getLastRole() {
        return lastRole;
    }

    public CustomPayParam getLastPay() {
        return lastPay;
    }

    public void setRole(RoleInfo role, SubmitRoleInfoCallBack callBack) {
        lastRole = role;
        if (role.getRole_id() == null || role.getRole_id().isEmpty()) {
            callBack.submitFail("角色ID不能为空");
        } else {
            callBack.submitSuccess();
        }
    }

    public void showPay(CustomPayParam param, OnPaymentListener listener) {
        lastPay = param;
        if (paid) {
            PaymentCallbackInfo result = new PaymentCallbackInfo();
            result.cp_order_id = param.getCp_order_id();
            result.product_price = param.getProduct_price();
            listener.paymentSuccess(result);
        } else {
            PaymentErrorMsg result = new PaymentErrorMsg();
            result.code = -1;
            result.msg = "订单 " + param.getCp_order_id() + " 未支付";
            listener.paymentError(result);
        }
    }

    /**
     * Logout type 2: the member leaves to sign in again, so the login box is to reopen.
     */
    public void switchAccount() {
        logoutSuccess(2, "切换账号");
    }

    /**
     * Logout type 1: the member leaves for good.
     */
    public void logout() {
        logoutSuccess(1, "登出成功");
    }

    private void logoutSuccess(int type, String msg) {
        if (logoutListener != null) {
            logoutListener.logoutSuccess(type, "0", msg);
        }
    }

    /**
     * Releases the listeners; nothing reaches the channel afterwards.
     */
    public void recycle() {
        loginListener = null;
        logoutListener = null;
    }
}
