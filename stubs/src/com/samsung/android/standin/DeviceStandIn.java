// Stand-in for the device's framework services: the members that stubs/patch/Patch.java adds to
// Android's classes call these methods. They record the last call where a run can read it;
// isColorBlind scores the colour test and records the result in Settings as the device does.
package com.samsung.android.standin;

import android.app.ActivityThread;
import android.content.ContentResolver;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.SeekBar;

public final class DeviceStandIn {
    /** Last setFluidEnabled argument. */
    public static Boolean fluidEnabled;
    /** Last setmDNIeAccessibilityMode arguments. */
    public static Integer accessibilityMode;
    public static Boolean accessibilityModeEnabled;
    /** Last setColorBlind arguments. */
    public static Boolean colorBlind;
    public static Float colorBlindParameter;
    /** Last setColorWeaknessMode argument. */
    public static Boolean colorWeaknessMode;
    /** Last order given to isColorBlind. */
    public static int[] colorBlindOrder;
    /** Whether a video call is going on; only a test sets it. */
    public static boolean videoCall;

    private DeviceStandIn() {
    }

    /** Forgets every recorded call and the video call flag. */
    public static void reset() {
        fluidEnabled = null;
        accessibilityMode = null;
        accessibilityModeEnabled = null;
        colorBlind = null;
        colorBlindParameter = null;
        colorWeaknessMode = null;
        colorBlindOrder = null;
        videoCall = false;
    }

    public static void setFluidEnabled(SeekBar seekBar, boolean enabled) {
        fluidEnabled = enabled;
    }

    public static void setmDNIeAccessibilityMode(AccessibilityManager manager, int mode, boolean enabled) {
        accessibilityMode = mode;
        accessibilityModeEnabled = enabled;
    }

    public static void setColorBlind(AccessibilityManager manager, boolean enabled, float parameter) {
        colorBlind = enabled;
        colorBlindParameter = parameter;
    }

    public static void setColorWeaknessMode(PowerManager manager, boolean mode, IBinder binder) {
        colorWeaknessMode = mode;
    }

    public static boolean isVideoCall(TelephonyManager manager) {
        return videoCall;
    }

    /**
     * Scores an arrangement of the caps numbered 1 to 15. A major crossing is two neighbours (the
     * reference cap 0 before the first) whose numbers differ by more than 2. Without one the
     * vision is normal (type 3); else the severity is crossings / 15 and the mean sum of the
     * crossing pairs tells the type: under 16.5 protan (0), under 20 deutan (1), else tritan (2).
     */
    public static boolean isColorBlind(AccessibilityManager manager, int[] order) {
        colorBlindOrder = order.clone();
        int crossings = 0;
        int pairSum = 0;
        int previous = 0;
        for (int cap : order) {
            if (Math.abs(cap - previous) > 2) {
                crossings++;
                pairSum += cap + previous;
            }
            previous = cap;
        }
        int type = 3;
        float severity = 0f;
        if (crossings > 0) {
            severity = crossings / 15f;
            float meanSum = (float) pairSum / crossings;
            type = meanSum < 16.5f ? 0 : meanSum < 20f ? 1 : 2;
        }
        ContentResolver resolver = ActivityThread.currentApplication().getContentResolver();
        Settings.System.putInt(resolver, "color_blind_test", 1);
        Settings.Secure.putInt(resolver, "color_blind_cvdtype", type);
        Settings.Secure.putFloat(resolver, "color_blind_cvdseverity", severity);
        return crossings > 0;
    }
}
