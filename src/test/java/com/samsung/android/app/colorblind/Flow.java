package com.samsung.android.app.colorblind;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.samsung.android.standin.DeviceStandIn;

import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Test helpers: a clean device for each test, touches, and the main looper's clock. */
final class Flow {
    static final String HIDE_STATUS_BAR = "SEC_FLOATING_FEATURE_COMMON_CONFIG_HIDE_STATUS_BAR";
    static final String SURVEY_MODE = "SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE";

    private Flow() {
    }

    /** Forgets the device's recorded calls, floating features and cached device type. */
    static void resetDevice(boolean tablet) {
        DeviceStandIn.reset();
        System.clearProperty(HIDE_STATUS_BAR);
        System.clearProperty(SURVEY_MODE);
        ShadowSystemProperties.override("ro.build.characteristics", tablet ? "tablet" : "phone");
        ReflectionHelpers.setStaticField(ColorChipStart.class, "mDeviceType", null);
    }

    /** The options menu the window's action bar holds, once the main looper has run. */
    static Menu optionsMenu(Activity activity) {
        idle(0);
        Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
                ReflectionHelpers.ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL),
                ReflectionHelpers.ClassParameter.from(boolean.class, false));
        return ReflectionHelpers.getField(panel, "menu");
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A tap as the finger makes it: down and up on the view, then its click. */
    static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 1, 1);
        touch(v, MotionEvent.ACTION_UP, 1, 1);
        idle(0);
    }
}
