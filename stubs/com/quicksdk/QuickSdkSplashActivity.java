// Stand-in for QuickSDK's QuickSdkSplashActivity (an outside channel SDK not available here): shows a plain
// full-screen view in getBackgroundColor() and calls onSplashStop() about one second later on the main looper.
package com.quicksdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

public abstract class QuickSdkSplashActivity extends Activity {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable splashStop = this::onSplashStop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View view = new View(this);
        view.setBackgroundColor(getBackgroundColor());
        setContentView(view);
        handler.postDelayed(splashStop, 1000);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(splashStop);
        super.onDestroy();
    }

    public abstract void onSplashStop();

    public abstract int getBackgroundColor();
}
