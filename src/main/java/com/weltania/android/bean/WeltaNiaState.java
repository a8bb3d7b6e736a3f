/*
 * Mutable record of SDK outcomes, with one field per step: protocol, init, login, role report,
 * pay, logout and exit. Flags start false and the other fields null until a setter writes them. No
 * setter checks a value or the order of steps. toString returns whatever BRJson.toJson gives for
 * this object.
 */
package com.weltania.android.bean;

import com.weltania.android.utils.BRJson;

/**
 * The outcomes a channel writes for the game: each step writes into the state it was handed last.
 */
public class WeltaNiaState {
    private String sdkCode;
    private String sdkType;
    private boolean protocolAccepted;
    private boolean initialized;
    /**
     * initError is separate from initialized, so both can be set at once, and readers decide which
     * one wins.
     */
    private String initError;
    private String uid;
    /**
     * Typed as Object, so any error value fits and readers must cast what they get.
     */
    private Object loginError;
    private boolean roleReported;
    /**
     * Also typed as Object, unlike pay, so no role type is enforced.
     */
    private Object role;
    private WeltaNiaPay pay;
    /**
     * paid can be set to true while pay is null, because the two fields are not linked.
     */
    private boolean paid;
    private boolean loggedOut;
    private boolean exited;

    public String getSdkCode() {
        return sdkCode;
    }

    public void setSdkCode(String sdkCode) {
        this.sdkCode = sdkCode;
    }

    public String getSdkType() {
        return sdkType;
    }

    public void setSdkType(String sdkType) {
        this.sdkType = sdkType;
    }

    public boolean isProtocolAccepted() {
        return protocolAccepted;
    }

    public void setProtocolAccepted(boolean protocolAccepted) {
        this.protocolAccepted = protocolAccepted;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public String getInitError() {
        return initError;
    }

    public void setInitError(String initError) {
        this.initError = initError;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Object getLoginError() {
        return loginError;
    }

    public void setLoginError(Object loginError) {
        this.loginError = loginError;
    }

    public boolean isRoleReported() {
        return roleReported;
    }

    public void setRoleReported(boolean roleReported) {
        this.roleReported = roleReported;
    }

    public Object getRole() {
        return role;
    }

    public void setRole(Object role) {
        this.role = role;
    }

    public WeltaNiaPay getPay() {
        return pay;
    }

    public void setPay(WeltaNiaPay pay) {
        this.pay = pay;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public boolean isLoggedOut() {
        return loggedOut;
    }

    public void setLoggedOut(boolean loggedOut) {
        this.loggedOut = loggedOut;
    }

    public boolean isExited() {
        return exited;
    }

    public void setExited(boolean exited) {
        this.exited = exited;
    }

    @Override
    public String toString() {
        return BRJson.toJson(this);
    }
}
