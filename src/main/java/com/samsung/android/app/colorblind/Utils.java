/*
 * Static helpers for the color-blind screen. They set or clear fullscreen window flags by
 * orientation, broadcast feature-usage log entries, apply the color blind state through secure
 * settings and a reflective AccessibilityManager call, and look up resource IDs in another
 * package. The methods keep no shared state, and each one works only from the Context it is
 * passed.
 */
package com.samsung.android.app.colorblind;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.secutil.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;

import com.samsung.android.feature.FloatingFeature;

import java.lang.reflect.Method;

public class Utils {
    private static final String TAG = "Utils";

    /**
     * The window is changed only when the floating feature string equals "LAND". In landscape it
     * sets FLAG_FULLSCREEN and samsungFlags bits 2 and 1. Otherwise it clears FLAG_FULLSCREEN and
     * bit 2 but leaves bit 1 as it is.
     */
    public static void applyLandscapeFullScreen(Context context, Window win) {
        int orientation = context.getResources().getConfiguration().orientation;
        if ("LAND".equals(FloatingFeature.getInstance()
                .getString("SEC_FLOATING_FEATURE_COMMON_CONFIG_HIDE_STATUS_BAR"))) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                WindowManager.LayoutParams attrs = win.getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.samsungFlags |= 2;
                attrs.samsungFlags |= 1;
                // Edits to the LayoutParams returned by getAttributes take effect only once they
                // are passed back through setAttributes.
                win.setAttributes(attrs);
            } else {
                WindowManager.LayoutParams attrs = win.getAttributes();
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.samsungFlags &= ~2;
                win.setAttributes(attrs);
            }

        }
    }

    /**
     * The package name, log id and values travel as one ContentValues extra named "data". The
     * intent is limited to the context provider package, so only that package receives it.
     */
    public static void insertLog(Context context, String packageName, String logid, String values, long time) {
        final String APP_ID = "app_id";
        final String FEATURE = "feature";
        final String EXTRA = "extra";
        final String ACTION = "com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY";

        FloatingFeature floatingFeature = FloatingFeature.getInstance();
        boolean isSurveyModeOn = floatingFeature.getEnableStatus("SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE");
        // Feature usage is only reported to the context provider when survey mode is enabled
        if (isSurveyModeOn) {
            ContentValues data = new ContentValues();
            data.put(APP_ID, packageName);
            data.put(FEATURE, logid);
            data.put(EXTRA, values);

            Intent intent = new Intent();
            intent.setAction(ACTION);
            intent.putExtra("data", data);
            intent.setPackage("com.samsung.android.providers.context");
            context.sendBroadcast(intent);
        }
    }

    /**
     * Weakness mode is on only when value and isCVDSeverity are both true. For example, value=true
     * with isCVDSeverity=false still enables color blind with userParameter but turns weakness
     * mode off.
     */
    public static void setColorBlind(Context context, boolean value, boolean isCVDSeverity, float userParameter) {
        ColorChipSettingValue.setColorWeaknessMode(context, value && isCVDSeverity);
        AccessibilityManager accessibilityManager = (AccessibilityManager) context
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        // The parameter is stored only when enabling, so disabling leaves the last stored value in
        // place.
        if (value) {
            Settings.Secure.putFloat(context.getContentResolver(), "color_blind_user_parameter",
                    userParameter);
        }
        // setColorBlind is a hidden platform method, so it is called via reflection
        try {
            Method setColorBlindMethod = accessibilityManager.getClass()
                    .getMethod("setColorBlind", boolean.class, float.class);
            setColorBlindMethod
                    .invoke(accessibilityManager, value, userParameter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 in three cases: PackageManager is null, the package is not found, or
     * getIdentifier yields 0 because the name is not found.
     */
    public static int getResourceId(Context context, String resourceName, String defType, String defPackage) {
        Resources resources = null;
        int resourceId;
        PackageManager pm = context.getPackageManager();
        try {
            if (pm != null) {
                resources = pm.getResourcesForApplication(defPackage);
            } else {
                Log.secE(TAG, "PackageManager is null!");
                return -1;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (resources != null) {
            resourceId = resources.getIdentifier(resourceName, defType, defPackage);
            if (resourceId == 0) {
                Log.secE(TAG, "Not find resource!");
                return -1;
            }
            Log.secW(TAG, " resourceName: " + resourceName + ", ID: " + resourceId);
        } else {
            Log.secE(TAG, "Resource is null!");
            return -1;
        }
        return resourceId;
    }
}
