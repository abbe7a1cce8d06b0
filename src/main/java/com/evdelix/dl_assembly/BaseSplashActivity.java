/*
 * Shows a full-screen splash layout and schedules a callback on a Handler after SPLASH_TIME. By
 * default the callback starts H5GameActivity and finishes the splash. Subclasses can override
 * onSplashTimeOut to add their own step before calling onTimeout, and onDestroy drops the pending
 * callback.
 */
package com.evdelix.dl_assembly;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.evdelix.h5microdalanshell.H5GameActivity;

/**
 * 闪屏：显示闪屏页，到时后调用 onSplashTimeOut()；onTimeout() 进入游戏
 */
public abstract class BaseSplashActivity extends Activity {

    /**
     * 闪屏显示时长（毫秒）
     */
    protected static final long SPLASH_TIME = 2000;

    /**
     * Created with the activity on the main thread, so the delayed runnable also runs on the main
     * thread.
     */
    private final Handler mSplashHandler = new Handler();

    private final Runnable mSplashRunnable = new Runnable() {
        @Override
        public void run() {
            onSplashTimeOut();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.fullScreen(getWindow());
        setContentView(AgentResUtils.getLayoutId(this, "dl_activity_splash"));
        mSplashHandler.postDelayed(mSplashRunnable, SPLASH_TIME);
    }

    /**
     * 闪屏结束，默认直接进入游戏
     */
    protected void onSplashTimeOut() {
        onTimeout();
    }

    /**
     * 进入游戏
     */
    protected void onTimeout() {
        startActivity(new Intent(this, H5GameActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removing the pending runnable keeps the timeout from firing after the activity is gone,
        // which would start the game from a destroyed splash.
        mSplashHandler.removeCallbacks(mSplashRunnable);
        super.onDestroy();
    }
}
