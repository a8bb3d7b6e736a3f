/*
 * Runs one platform channel's game steps and writes their outcomes into a state object owned by
 * the caller. Each public step first makes its argument the current state and stamps it with the
 * concrete subclass's simple and full class name, then hands off to the matching abstract hook. A
 * subclass reports back through the protected success and failure methods, which write into the
 * current state, so a result that arrives after a newer step has started lands in the newer step's
 * state. attach keeps the Activity for subclasses and registers the queued lifecycle listeners on
 * its Application.
 */
package com.weltania.android.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.event.BRLifecycleListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of a platform channel. The game hands in its Activity and, for each step, a state; the channel
 * runs the step and every outcome is written into the state handed in last, which is the game's result.
 */
public abstract class WeltaNiaChannel {
    /**
     * Null until attach runs; subclasses read it directly, so any hook that needs it depends on
     * attach having come first.
     */
    protected Activity activity;
    private WeltaNiaState state;
    /**
     * Only attach reads this list, so a listener added after the last attach is not registered
     * until attach runs again.
     */
    private final List<BRLifecycleListener> lifecycleListeners = new ArrayList<>();

    public Activity getActivity() {
        return activity;
    }

    /**
     * Listeners added before attach receive the activity callbacks of the attached Activity's Application.
     */
    public void addOnLifecycleListener(BRLifecycleListener listener) {
        lifecycleListeners.add(listener);
    }

    /**
     * Keeps the game's Activity; a second attach registers the listeners only once.
     */
    public void attach(Activity activity) {
        this.activity = activity;
        Application application = activity.getApplication();
        for (BRLifecycleListener listener : lifecycleListeners) {
            // Removing before adding leaves each listener registered once per Application across
            // repeated attaches; if a later Activity belongs to another Application, the
            // registration on the earlier one stays.
            application.unregisterActivityLifecycleCallbacks(listener);
            application.registerActivityLifecycleCallbacks(listener);
        }
    }

    /**
     * Every public step passes through here before its hook, so the current state is not null
     * while a hook runs and carries the subclass's names; for a subclass declared as p.Demo the
     * values are "Demo" and "p.Demo".
     */
    private void hold(WeltaNiaState state) {
        this.state = state;
        setSdkCode(getClass().getSimpleName(), getClass().getName());
    }

    /**
     * Protected so a subclass can report other names; it dereferences the current state, so
     * calling it before any step has run throws NullPointerException.
     */
    protected void setSdkCode(String platform, String type) {
        state.setSdkCode(platform);
        state.setSdkType(type);
    }

    /**
     * Protocol, then init once the protocol is accepted.
     */
    public void protocol(WeltaNiaState state) {
        hold(state);
        onProtocol();
    }

    public void init(WeltaNiaState state) {
        hold(state);
        onInit(state);
    }

    public void login(WeltaNiaState state, boolean force) {
        hold(state);
        onLogin(force);
    }

    public void upRole(WeltaNiaState state, WeltaNiaRole role) {
        hold(state);
        onUpRole(state, role);
    }

    public void payment(WeltaNiaState state, WeltaNiaPay pay) {
        hold(state);
        onPayment(state, pay);
    }

    public void logout(WeltaNiaState state) {
        hold(state);
        onLogout(state);
    }

    public void exit(WeltaNiaState state) {
        hold(state);
        onExit();
    }

    protected abstract void onProtocol();

    protected abstract void onInit(WeltaNiaState state);

    protected abstract void onLogin(boolean force);

    protected abstract void onUpRole(WeltaNiaState state, WeltaNiaRole role);

    protected abstract void onPayment(WeltaNiaState state, WeltaNiaPay pay);

    public abstract void onFloating(boolean floating);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    public abstract void onConfiguration(Configuration newConfig);

    /**
     * A refusal only records the flag; acceptance starts init with the current state, which is the
     * one from protocol unless another step has replaced it since.
     */
    protected void onProtocolEnd(boolean accepted) {
        state.setProtocolAccepted(accepted);
        if (accepted) {
            onInit(state);
        }
    }

    protected void onInitSuccess() {
        state.setInitialized(true);
    }

    protected void onInitFailure(String msg) {
        state.setInitError(msg);
    }

    protected void onLoginSuccess(String uid) {
        state.setUid(uid);
    }

    protected void onLoginFailure(Object error) {
        state.setLoginError(error);
    }

    protected void onUpRoleSuccess() {
        state.setRoleReported(true);
    }

    protected void onUpRoleFailure(Object role) {
        state.setRole(role);
    }

    /**
     * Both outcomes store the order beside the flag; only the flag tells success from failure.
     */
    protected void onPaymentSuccess(WeltaNiaPay pay) {
        state.setPay(pay);
        state.setPaid(true);
    }

    protected void onPaymentFailure(WeltaNiaPay pay) {
        state.setPay(pay);
        state.setPaid(false);
    }

    /**
     * Unlike the other result methods this writes into its argument; when reached through logout,
     * that is the object just made current.
     */
    protected void onLogout(WeltaNiaState state) {
        state.setLoggedOut(true);
    }

    protected void onExit() {
        state.setExited(true);
    }
}
