/*
 * Keeps the user's colour-vision settings for the app process. On start it reads the deficiency
 * type, severity and a user parameter from secure settings into fields. The getters and setters
 * then read and change those fields in memory only. setPrefUserParameter is the one path shown
 * that writes a value back to secure settings, and a static helper switches the power service's
 * colour weakness mode.
 */
package com.samsung.android.app.colorblind;

import android.app.Application;
import android.content.Context;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.ServiceManager;
import android.provider.Settings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ColorChipSettingValue extends Application {
    public static final int CVD_PROTAN = 0;
    public static final int CVD_DEUTERAN = 1;
    public static final int CVD_TRITAN = 2;
    public static final int CVD_NORMAL = 3;
    private int mCVDType;
    private float mCVDseverity;
    private float mUserParameter;

    @Override
    public void onCreate() {
        super.onCreate();

        UpdatePrefCVDSettingValue();
    }

    public void UpdatePrefCVDSettingValue() {
        // Missing keys fall back to CVD_NORMAL (3) and 0.0f, so a device never configured reads as
        // normal vision with zero severity and zero parameter.
        mCVDType = Settings.Secure.getInt(getContentResolver(), "color_blind_cvdtype", CVD_NORMAL);
        mCVDseverity = Settings.Secure.getFloat(getContentResolver(), "color_blind_cvdseverity", 0.0f);
        mUserParameter = Settings.Secure.getFloat(getContentResolver(), "color_blind_user_parameter", 0.0f);
    }

    public int getCVDType() {
        return mCVDType;
    }

    public float getCVDseverity() {
        return mCVDseverity;
    }

    public float getUserParameter() {
        return mUserParameter;
    }

    public void setCVDType(int cvdType) {
        this.mCVDType = cvdType;
    }

    public void setCVDseverity(float cvdSeverity) {
        this.mCVDseverity = cvdSeverity;
    }

    public void setUserParameter(float userParameter) {
        this.mUserParameter = userParameter;
    }

    // Hidden PowerManager API, reached through reflection
    public static void setColorWeaknessMode(Context context, boolean mode){
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        try {
            // getMethod matches the exact signature (boolean, IBinder) on the PowerManager's
            // runtime class, and the binder passed is the power service's own, as returned by
            // ServiceManager.
            Method method = pm.getClass().getMethod("setColorWeaknessMode", boolean.class, IBinder.class);
            method.invoke(pm, mode, ServiceManager.getService(Context.POWER_SERVICE));

        } catch ( IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public void setPrefUserParameter(float userParameter) {
        Settings.Secure.putFloat(getContentResolver(), "color_blind_user_parameter", userParameter);
        mUserParameter = userParameter;
    }
}
