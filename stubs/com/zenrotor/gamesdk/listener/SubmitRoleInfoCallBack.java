// Stands for the ZenroTor SDK (an outside sign-in and payment SDK not available here).
package com.zenrotor.gamesdk.listener;

public interface SubmitRoleInfoCallBack {
    void submitSuccess();

    void submitFail(String msg);
}
