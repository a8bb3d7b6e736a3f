// Stands for the ZenroTor SDK (an outside sign-in and payment SDK not available here).
package com.zenrotor.gamesdk.listener;

/**
 * type 1: logged out; type 2: logged out to sign in again.
 */
public interface OnLogoutListener {
    void logoutSuccess(int type, String code, String msg);

    void logoutError(int type, String code, String msg);
}
