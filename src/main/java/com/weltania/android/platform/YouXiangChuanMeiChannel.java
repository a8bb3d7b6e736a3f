/*
 * Adapts the WeltaNia channel flow to the ZenroTor game SDK: each base-channel hook (init, login,
 * role upload, payment, logout, exit) builds the matching ZenroTor request, and the SDK's listener
 * callbacks report back through the base channel's success and failure methods. The constructor
 * obtains the shared ZenroTorManager, attaches the login and logout listeners and sets the
 * floating button position, and onInit then initialises the SDK against getActivity(). Login
 * results reach the base channel only through the constructor's listener, never through onLogin
 * itself. The sdkManager field is shared by every hook, and the SDK is recycled when the channel's
 * own activity is destroyed.
 */
package com.weltania.android.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.utils.BRJson;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;
import com.zenrotor.gamesdk.ZenroTorManager;
import com.zenrotor.gamesdk.listener.OnInitSdkListener;
import com.zenrotor.gamesdk.listener.OnLoginListener;
import com.zenrotor.gamesdk.listener.OnLogoutListener;
import com.zenrotor.gamesdk.listener.OnPaymentListener;
import com.zenrotor.gamesdk.listener.SubmitRoleInfoCallBack;
import com.zenrotor.gamesdk.model.CustomPayParam;
import com.zenrotor.gamesdk.model.LoginErrorMsg;
import com.zenrotor.gamesdk.model.LogincallBack;
import com.zenrotor.gamesdk.model.PaymentCallbackInfo;
import com.zenrotor.gamesdk.model.PaymentErrorMsg;
import com.zenrotor.gamesdk.model.RoleInfo;

import java.util.Arrays;

/**
 * Maps the base channel's calls onto ZenroTorManager and registers itself to receive its own
 * lifecycle callbacks.
 */
public class YouXiangChuanMeiChannel extends WeltaNiaChannel implements BRLifecycleListener {
    /**
     * Used as the tag for the Log.e calls and named in the constructor's channel log line.
     */
    static final String TAG = "优翔传媒";
    /**
     * Both setSdkCode arguments are built from this value, replacing whatever the caller passed.
     */
    static final String FLAG = "youxiangchuanmei";

    public YouXiangChuanMeiChannel() {
        // Registers this instance as its own lifecycle listener; the onActivity overrides below
        // depend on this registration.
        addOnLifecycleListener(this);
        BRLogger.d("WELTANIA.CHANNEL: %s", TAG);
        // Obtained before the listeners are attached, because every later call in the constructor
        // and in each hook goes through it.
        sdkManager = ZenroTorManager.getInstance();
        // 添加登录监听，当登录成功回调loginSuccess
        sdkManager.addLoginListener(new OnLoginListener() {
            // 登录成功，回调 result 登录结果
            @Override
            public void loginSuccess(LogincallBack result) {
                // The toast uses getActivity() at callback time, so an activity must be available
                // when the SDK reports login.
                Toast.makeText(getActivity(), "登录成功", Toast.LENGTH_SHORT).show();
                // The ZenroTor member id is what the base channel receives as the login result.
                YouXiangChuanMeiChannel.super.onLoginSuccess(result.mem_id);
            }

            // 登录失败，result 登录失败的错误码和错误描述
            @Override
            public void loginError(LoginErrorMsg result) {
                Log.e(TAG, "登录失败 code=" + result.code + " msg=" + result.msg);
                // Passes the whole ZenroTor error object, not only its code or message, to the
                // base failure handler.
                YouXiangChuanMeiChannel.super.onLoginFailure(result);
            }
        });
        // 添加登出监听
        sdkManager.addLogoutListener(new OnLogoutListener() {
            // 退出登录成功
            @Override
            public void logoutSuccess(int type, String code, String msg) {
                Log.e(TAG, "登出成功，类型type=" + type + " code=" + code + " msg=" + msg);
                // Any type other than 2 only logs, and no base-channel callback is made for a
                // successful logout.
                if (type == 2) {
                    // 类型为 2 时重新弹出登录框
                    sdkManager.showLogin(false);
                }
            }

            // 退出登录失败
            @Override
            public void logoutError(int type, String code, String msg) {
                Log.e(TAG, "登出失败，类型type=" + type + " code=" + code + " msg=" + msg);
                // Failure only logs and shows a toast; the base channel is not notified.
                Toast.makeText(getActivity(), "退出失败", Toast.LENGTH_SHORT).show();
            }
        });
        // 设置悬浮按钮位置
        sdkManager.setFloatInitXY(200, 700);
    }

    @Override
    protected void setSdkCode(String platform, String type) {
        // Ignores both arguments and always passes FLAG as platform and FLAG plus "_sdk" as type,
        // giving "youxiangchuanmei" and "youxiangchuanmei_sdk".
        super.setSdkCode(FLAG, FLAG + "_sdk");
    }

    @Override
    public void onProtocol() {
        // Ends the protocol step at once with true; no ZenroTor call is made.
        super.onProtocolEnd(true);
    }

    /**
     * Set once in the constructor and used by every SDK call; Java allows a field to be declared
     * after the code that uses it.
     */
    private ZenroTorManager sdkManager;

    @Override
    public void onInit(final WeltaNiaState state) {
        BRLogger.d("onInit...start...");
        // 初始化sdk
        sdkManager.initSdk(getActivity(), new OnInitSdkListener() {

            @Override
            public void initSuccess(String channel, String msg) {
                Log.e(TAG, "initSdk=" + msg);
                // Both callbacks log under TAG and also under the fixed tag "MainActivity".
                Log.e("MainActivity", "初始化成功了");
                BRLogger.d("onInit....end....");
                // The channel and msg values are only logged; the base channel is told just that
                // initialisation succeeded.
                YouXiangChuanMeiChannel.super.onInitSuccess();
            }

            @Override
            public void initError(String channel, String msg) {
                Log.e(TAG, "initSdk=" + msg);
                Log.e("MainActivity", "初始化失败了");
                // The SDK's message text is passed on as the failure reason.
                YouXiangChuanMeiChannel.super.onInitFailure(msg);
            }
        });
    }

    @Override
    public void onLogin(boolean force) {
        BRLogger.d("onLogin...start...%s", String.valueOf(force));
        // force is passed through unchanged to the ZenroTor login box.
        sdkManager.showLogin(force);
        BRLogger.d("onLogin....end....");
    }

    @Override
    public void onUpRole(final WeltaNiaState state, final WeltaNiaRole role) {
        BRLogger.d("onUpRole...start...%s", BRJson.toJson(role));
        // Final so the failure callback can hand this same object back to the base channel.
        final RoleInfo roleInfo = new RoleInfo();
        // 角色id
        roleInfo.setRole_id(role.getRoleId());
        // 角色等级
        roleInfo.setRole_level(BRUtils.fmtInt(role.getRoleLevel()));
        // 角色名称
        roleInfo.setRole_name(role.getRoleName());
        // VIP等级
        roleInfo.setRole_vip(BRUtils.fmtInt(role.getVipLevel()));
        // 服务器id
        roleInfo.setServer_id(role.getServerId());
        // 服务器名
        roleInfo.setServer_name(role.getServerName());
        // Maps the role event to ZenroTor codes 1 to 5; a null event throws NullPointerException
        // here.
        switch (role.getRoleEvent()) {
            // 上线
            case online:
                roleInfo.setEvent(1);
                break;
            // 创建角色
            case create:
                roleInfo.setEvent(2);
                break;
            // 等级提升
            case levelUp:
                roleInfo.setEvent(3);
                break;
            // 离线
            case offline:
                roleInfo.setEvent(4);
                break;
            // 其他
            case other:
                roleInfo.setEvent(5);
                break;
        }
        // On failure the RoleInfo built here is reported rather than the original WeltaNiaRole,
        // and the SDK's msg is not forwarded.
        sdkManager.setRole(roleInfo, new SubmitRoleInfoCallBack() {
            @Override
            public void submitSuccess() {
                YouXiangChuanMeiChannel.super.onUpRoleSuccess();
            }

            @Override
            public void submitFail(String msg) {
                YouXiangChuanMeiChannel.super.onUpRoleFailure(roleInfo);
            }
        });

        BRLogger.d("onUpRole....end....");
    }

    @Override
    public void onPayment(final WeltaNiaState state, final WeltaNiaPay pay) {
        BRLogger.d("onPayment...start...%s", BRJson.toJson(pay));
        CustomPayParam customPayParam = new CustomPayParam();
        // 订单号
        customPayParam.setCp_order_id(pay.getOrderNum());
        // 实际计费金额 元为单位
        customPayParam.setProduct_price(BRUtils.fmtFloat(pay.getProductPrice()) / 100f);
        // 商品ID
        customPayParam.setProduct_id(pay.getProductId());
        // 商品名称
        customPayParam.setProduct_name(pay.getProductName());
        // 商品描述
        customPayParam.setProduct_desc(pay.getProductDesc());
        // 货币名称
        customPayParam.setCurrency(pay.getCurrencyName());
        // 自定义的数据
        customPayParam.setExt(pay.getExtInfo());
        // 角色信息
        RoleInfo roleInfo = new RoleInfo();
        // 角色id
        roleInfo.setRole_id(pay.getRoleId());
        // 角色等级
        roleInfo.setRole_level(BRUtils.fmtInt(pay.getRoleLevel()));
        // 角色名称
        roleInfo.setRole_name(pay.getRoleName());
        // VIP等级
        roleInfo.setRole_vip(BRUtils.fmtInt(pay.getVipLevel()));
        // 服务器id
        roleInfo.setServer_id(pay.getServerId());
        // 服务器名
        roleInfo.setServer_name(pay.getServerName());
        // 事件类型
        roleInfo.setEvent(5);
        // Attached before showPay so that the request handed to the SDK carries the role.
        customPayParam.setRole(roleInfo);

        sdkManager.showPay(customPayParam, new OnPaymentListener() {
            // 支付成功
            @Override
            public void paymentSuccess(PaymentCallbackInfo result) {
                // Both outcomes report the original pay object; the ZenroTor result is not used.
                YouXiangChuanMeiChannel.super.onPaymentSuccess(pay);
            }

            // 支付失败，result 支付失败的错误码和错误描述
            @Override
            public void paymentError(PaymentErrorMsg result) {
                // The error code and message in result are not forwarded; the base channel
                // receives only the pay object.
                YouXiangChuanMeiChannel.super.onPaymentFailure(pay);
            }
        });
        BRLogger.d("onPayment....end....");
    }

    @Override
    public void onLogout(WeltaNiaState state) {
        BRLogger.d("onLogout...start...");
        // 登出
        sdkManager.switchAccount();
        // ZenroTor switches account before the base channel runs its own logout handling.
        super.onLogout(state);
        BRLogger.d("onLogout....end....");
    }

    @Override
    public void onExit() {
        BRLogger.d("onExit...start...");
        // 登出
        sdkManager.logout();
        // ZenroTor logout runs before the base channel's exit handling.
        super.onExit();
        BRLogger.d("onExit....end....");
    }

    @Override
    public void onFloating(boolean floating) {
        // Floating changes are only logged; the float button position set in the constructor stays
        // as it is.
        BRLogger.d("onFloating...start...%s", String.valueOf(floating));
        // 不做处理
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        BRLogger.d("onActivityCreated...start...%s...%s", activity, savedInstanceState);
        // Reference comparison limits handling to the channel's own activity; callbacks for any
        // other activity only log.
        if (activity == this.activity) {
            if (BRUtils.isNotEmpty(activity)) {
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        BRLogger.d("onActivityStarted...start...%s", activity);
        if (activity == this.activity) {
            if (BRUtils.isNotEmpty(activity)) {
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        BRLogger.d("onActivityResumed...start...%s", activity);
        if (activity == this.activity) {
            if (BRUtils.isNotEmpty(activity)) {
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        BRLogger.d("onActivityPaused...start...%s", activity);
        if (activity == this.activity) {
            if (BRUtils.isNotEmpty(activity)) {
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        BRLogger.d("onActivityStopped...start...%s", activity);
        if (activity == this.activity) {
            if (BRUtils.isNotEmpty(activity)) {
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Unlike the other activity callbacks, this one has no activity check and only logs.
        BRLogger.d("onActivitySaveInstanceState...start...%s...%s", activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        BRLogger.d("onActivityDestroyed...start...%s", activity);
        // Only destroying the channel's own activity releases the SDK; destroying any other
        // activity leaves sdkManager in use.
        if (activity == this.activity) {
            if (BRUtils.isNotEmpty(activity)) {
                // 释放 SDK 资源
                sdkManager.recycle();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Arrays.toString makes the permission and result arrays readable in the log; nothing is
        // forwarded to ZenroTor.
        BRLogger.d("onRequestPermissionsResult...start...%d...%s...%s", requestCode, Arrays.toString(permissions), Arrays.toString(grantResults));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results are only logged and are not passed to the SDK.
        BRLogger.d("onActivityResult...start...%d...%d...%s", requestCode, resultCode, data);
    }

    @Override
    public void onConfiguration(Configuration newConfig) {
        // Configuration changes are only logged; the SDK is not told about them.
        BRLogger.d("onConfiguration...start...%s", newConfig);
    }

}
