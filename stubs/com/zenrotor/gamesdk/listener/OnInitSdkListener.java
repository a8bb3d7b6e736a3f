// Stands for the ZenroTor SDK (an outside sign-in and payment SDK not available here).
package com.zenrotor.gamesdk.listener;

public interface OnInitSdkListener {
    void initSuccess(String channel, String msg);

    void initError(String channel, String msg);
}
